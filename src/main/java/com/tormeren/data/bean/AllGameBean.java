/*
 * Holds one game record that Gson parses from JSON and that is kept in an ObjectBox store, and
 * turns it into a GameBean. The store key idDB is separate from the string id that arrives with
 * the data. The no-argument convertGameBean builds a fresh GameBean from every field except idDB.
 * The overload instead overwrites only a subset of fields on an existing GameBean.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;

import java.io.Serializable;
import java.util.List;

@Entity
public class AllGameBean implements Serializable {
    /**
     * Store key, which AllGameBeanCursor.put sets after a save; it stays 0 until the first save.
     */
    public long idDB;
    public String id;
    public String title;
    /**
     * Gson fills this field from the JSON key "pkgname", and update_time and myversion below are
     * mapped the same way.
     */
    @SerializedName("pkgname")
    public String packageName;
    @SerializedName("update_time")
    public long updateTime;
    public String thumb;
    public String version;
    @SerializedName("myversion")
    public int versionCode;
    public int star;
    public String description;
    public String link;
    public String size;
    public String log;
    /**
     * Kept in the store as one column through StringListConverter in AllGameBeanCursor.
     */
    public List<String> category;
    public boolean updateAble;



    public GameBean convertGameBean() {
        GameBean GameBean = new GameBean();
        GameBean.id = this.id;
        GameBean.title = this.title;
        GameBean.packageName = this.packageName;
        GameBean.updateTime = this.updateTime;
        GameBean.thumb = this.thumb;
        GameBean.version = this.version;
        GameBean.versionCode = this.versionCode;
        GameBean.star = this.star;
        GameBean.log = this.log;
        GameBean.description = this.description;
        GameBean.link = this.link;
        GameBean.size = this.size;
        // The list is shared by reference, so changing it through either bean changes both.
        GameBean.category = this.category;
        GameBean.updateAble = this.updateAble;
        return GameBean;
    }

    /**
     * Leaves the target's packageName, updateTime, log and updateAble as they were, and returns
     * the same object it was given.
     */
    public GameBean convertGameBean(GameBean GameBean) {
        GameBean.id = this.id;
        GameBean.title = this.title;
        GameBean.thumb = this.thumb;
        GameBean.version = this.version;
        GameBean.versionCode = this.versionCode;
        GameBean.star = this.star;
        GameBean.description = this.description;
        GameBean.link = this.link;
        GameBean.size = this.size;
        GameBean.category = this.category;
        return GameBean;
    }

    @Override
    public String toString() {
        return "AllGameBean{" +
                "idDB=" + idDB +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", thumb='" + thumb + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", star=" + star +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", size='" + size + '\'' +
                ", category=" + category +
                ", updateAble=" + updateAble +
                '}';
    }
}
