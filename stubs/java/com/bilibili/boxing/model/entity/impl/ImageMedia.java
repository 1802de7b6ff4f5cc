/*
 * Stand-in for Boxing's ImageMedia (com.bilibili.boxing, not served): a picked picture.
 */
package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

public class ImageMedia extends BaseMedia {

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    /** The picture's own file: the stand-in makes no smaller copies. */
    public String getThumbnailPath() {
        return path;
    }
}
