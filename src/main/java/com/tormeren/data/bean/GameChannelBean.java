/*
 * ObjectBox entity storing one package name, read from JSON key pkgname, keyed by idDB.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;

@Entity
public class GameChannelBean {
    public long idDB;
    @SerializedName("pkgname")
    public String packageName;
}
