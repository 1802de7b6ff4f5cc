/*
 * Plain data holder with a title, url, int fid and int version.
 */
package com.tormeren.data.bean;

public class ConfigUploadBean {
    public String title;
    public String url;
    public int fid;
    public int version;
}
