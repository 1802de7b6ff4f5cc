package com.tormeren.data.bean;

import java.util.List;

/**
 * A post or guide with its content blocks, counts and the user's like state ("1" set).
 */
public class CommunityDetailMessageBean {
    private String id;
    private String uid;
    private String author_id;
    private String title;
    private String image;
    private String video_file;
    /**
     * The body in order; each block carries a text or an image.
     */
    private List<ContentBean> content;
    /**
     * Counts are strings as sent, so parse them before doing arithmetic or comparing.
     */
    private String likes;
    private String dislikes;
    private String avatar;
    private String author;
    private String updatetime_text;
    private String views;
    /**
     * Only "1" means set; compare as a string, never as a number or boolean.
     */
    private String is_like;
    private String is_dislike;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getVideo_file() {
        return video_file;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public String getLikes() {
        return likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthor() {
        return author;
    }

    public String getUpdatetime_text() {
        return updatetime_text;
    }

    public String getViews() {
        return views;
    }

    public String getIs_like() {
        return is_like;
    }

    public String getIs_dislike() {
        return is_dislike;
    }

    /**
     * A block of the body: a paragraph of text or an image.
     */
    public static class ContentBean {
        /**
         * Both fields are plain strings; nothing here stops one block from carrying both.
         */
        private String text;
        private String image;

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }
    }
}
