/*
 * Stand-in for Boxing's BoxingConfig (com.bilibili.boxing, not served): what the picker lists
 * (pictures, one or several, or videos) and how it draws them.
 */
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {

    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO
    }

    public final Mode mode;
    public int cameraRes;
    public boolean needGif;
    public int maxCount = 1;
    public int mediaPlaceHolderRes;
    public int albumPlaceHolderRes;
    public int videoDurationRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig needCamera(int cameraRes) {
        this.cameraRes = cameraRes;
        return this;
    }

    public BoxingConfig needGif() {
        needGif = true;
        return this;
    }

    public BoxingConfig withMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public BoxingConfig withMediaPlaceHolderRes(int res) {
        mediaPlaceHolderRes = res;
        return this;
    }

    public BoxingConfig withAlbumPlaceHolderRes(int res) {
        albumPlaceHolderRes = res;
        return this;
    }

    public BoxingConfig withVideoDurationRes(int res) {
        videoDurationRes = res;
        return this;
    }
}
