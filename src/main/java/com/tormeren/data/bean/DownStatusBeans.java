/*
 * Holds three separate DownStatusBean lists, one per download state, which the caller fills.
 */
package com.tormeren.data.bean;

import java.util.List;

public class DownStatusBeans {
    /**
     * 下载中
     */
    public List<DownStatusBean> mDownStatusBeaning;
    /**
     * 下载完的
     */
    public List<DownStatusBean> mDownStatusBeaned;
    /**
     * 安装了的
     */
    public List<DownStatusBean> mDownStatusInstalled;


}
