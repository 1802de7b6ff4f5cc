/*
 * ObjectBox entity that records one app download: source URL, package name, local path, progress
 * and whether the app is installed. getType derives one of three states from progress and
 * installed, and getStatus turns that state into a fixed action label. equals and hashCode cover
 * all eight stored fields, so two beans match only when every value, id included, is the same.
 */
package com.tormeren.data.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Objects;

@Entity
public class DownStatusBean {
    @Id
    public long id;
    /**
     * icon
     */
    public String icon;
    /**
     * 标题
     */
    public String title;
    /**
     * 下载地址
     */
    public String downloadUrl;

    /**
     * 应用包名
     */
    public String packageName;
    /**
     * 本地存储路径
     */
    public String localPath;

    /**
     * 进度
     */
    public float progress;

    /**
     * 是否安装
     */
    public boolean installed;

    /**
     * 下载类型  下载中
     */
    public static final int TYPE_DOWNLOADING = 1;
    /**
     * 安装
     */
    public static final int TYPE_DOWNLOADED = 2;
    /**
     * 启动
     */
    public static final int TYPE_INSTALLED = 3;

    /**
     * Progress is compared with 100, and installed is ignored below that mark. For example,
     * progress 99.5 with installed true still returns TYPE_DOWNLOADING, while progress 100 returns
     * TYPE_INSTALLED if installed is true and TYPE_DOWNLOADED if it is false.
     */
    public int getType() {
        if (progress < 100) {
            return TYPE_DOWNLOADING;
        } else {
            if (installed) {
                return TYPE_INSTALLED;
            } else {
                return TYPE_DOWNLOADED;
            }
        }
    }

    /**
     * Each state from getType maps to its own label, so the empty string is reached only if
     * getType returns a value outside the three constants.
     */
    public String getStatus() {
        switch (getType()) {
            case TYPE_DOWNLOADING:
                return "继续";
            case TYPE_DOWNLOADED:
                return "安装";
            case TYPE_INSTALLED:
                return "打开";
        }
        return "";
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownStatusBean downStatusBean = (DownStatusBean) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same way
        // the boxed Float behaves in Objects.hash, which keeps equals consistent with hashCode.
        if (downStatusBean.id == (this.id) &&
                Float.compare(downStatusBean.progress, progress) == 0 &&
                installed == downStatusBean.installed) {
            return (Objects.equals(icon, downStatusBean.icon) && Objects.equals(title, downStatusBean.title) && Objects.equals(downloadUrl, downStatusBean.downloadUrl) && Objects.equals(packageName, downStatusBean.packageName) && Objects.equals(localPath, downStatusBean.localPath));
        }
        return false;
    }

    /**
     * Hashes exactly the eight fields that equals compares, so equal beans always produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, icon, title, downloadUrl, packageName,
                localPath, progress, installed);
    }

    @Override
    public String toString() {
        return "DownStatusBean{" +
                "id=" + id +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", progress=" + progress +
                ", installed=" + installed +
                '}';
    }
}
