/*
 * Stand-in for Boxing's VideoMedia (com.bilibili.boxing, not served): a picked video, with its
 * title and its length as m:ss.
 */
package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.Locale;

public class VideoMedia extends BaseMedia {

    private final String title;
    private final long durationMs;

    public VideoMedia(String id, String path, String title, long durationMs) {
        super(id, path);
        this.title = title;
        this.durationMs = durationMs;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        long seconds = durationMs / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
