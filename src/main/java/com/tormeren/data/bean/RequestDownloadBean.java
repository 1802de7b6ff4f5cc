package com.tormeren.data.bean;

/**
 * fileName holds a bare file name, such as the versionName plus ".apk".
 */
public class RequestDownloadBean {
    public String url;
    public String fileName;
}
