package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;
import com.tormeren.converter.StringListConverter;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * A game known on this device: installed, downloading or downloaded. Stored with ID field idDB;
 * the fields are those of the GameBean block in MyObjectBox.getModel().
 */
@Entity
public class GameBean implements Serializable {
    /**
     * 下载中
     */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * 已下载，未安装
     */
    public static final int STATE_DOWNLOADED = 2;
    /**
     * 已安装
     */
    public static final int STATE_INSTALLED = 3;

    /**
     * ObjectBox assigns idDB on the first put; the server's id is a separate string.
     */
    @Id
    public long idDB;
    public String id;
    public String title;
    @SerializedName("pkgname")
    public String packageName;
    @SerializedName("update_time")
    public long updateTime;
    public String thumb;
    public String version;
    @SerializedName("myversion")
    public int versionCode;
    public int star;
    public String log;
    public String description;
    public String link;
    public String size;
    /**
     * Stored as one string through StringListConverter; the list itself is not a column.
     */
    @Convert(converter = StringListConverter.class, dbType = String.class)
    public List<String> category;
    public boolean updateAble;
    public long lastOperateTime;
    public int type;
    public boolean installed;
    public String localPath;
    public float progress;
    public boolean wifiRequired;
    /** Only on a category header row of a list; not stored. */
    public transient String catId;
    /**
     * Like catId, it is transient and so is neither stored nor serialized.
     */
    public transient String catName;

    /**
     * Installed wins; otherwise a progress of 100 means downloaded, anything lower downloading.
     */
    public int getCurrentState() {
        if (installed) {
            return STATE_INSTALLED;
        }
        // Example: a progress of 99.9 still counts as downloading; only 100 or more counts as
        // downloaded.
        return progress >= 100 ? STATE_DOWNLOADED : STATE_DOWNLOADING;
    }
}
