/*
 * Stand-in for Boxing's BaseMedia (com.bilibili.boxing, not served): one picked file.
 */
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

public abstract class BaseMedia implements Serializable {

    protected final String id;
    protected final String path;

    protected BaseMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
