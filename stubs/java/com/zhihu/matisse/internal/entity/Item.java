/*
 * Stand-in for Matisse's Item (com.zhihu.matisse, not served): one picture or video from the
 * media store, as the picker lists it and hands it to filters. Duration is in milliseconds.
 */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    public final long duration;

    public Item(long id, String mimeType, Uri uri, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.duration = duration;
    }
}
