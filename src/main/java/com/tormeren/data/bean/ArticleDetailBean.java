package com.tormeren.data.bean;

import java.util.List;

/**
 * A config article with its media, key points, introduction and likes.
 */
public class ArticleDetailBean {
    private List<ContentAddBean> image;
    private String video_file;
    private String video_img;
    /**
     * Reuses the list's config info type, so detail and list share its version mapping.
     */
    private ArticleList.ArticleBean.CfgInfoBean cfg_info;
    private String description;
    private String content_cfg;
    /**
     * Like count and the current user's like state, as the server sends them.
     */
    private int likes;
    private boolean liked;

    public List<ContentAddBean> getImage() {
        return image;
    }

    public String getVideo_file() {
        return video_file;
    }

    public String getVideo_img() {
        return video_img;
    }

    public ArticleList.ArticleBean.CfgInfoBean getCfg_info() {
        return cfg_info;
    }

    public String getDescription() {
        return description;
    }

    public String getContent_cfg() {
        return content_cfg;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * The getter is named liked() rather than isLiked().
     */
    public boolean liked() {
        return liked;
    }
}
