package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of community articles as the talk list shows them.
 */
public class CommunityArticleBean {

    /**
     * One article row. Counts arrive as strings except likes, which is an int; is_top is a string
     * flag, not a boolean.
     */
    public static class ListBean {
        private String avatar;
        private String author;
        private String updatetime_text;
        private String title;
        private String is_top;
        /**
         * Shares ArticleList.ArticleBean.ImageBean, so changing that type changes this field's
         * JSON shape too.
         */
        private List<ArticleList.ArticleBean.ImageBean> image;
        private String description;
        private String views;
        private int likes;
        private String comments;

        public String getAvatar() {
            return avatar;
        }

        public String getAuthor() {
            return author;
        }

        public String getUpdatetime_text() {
            return updatetime_text;
        }

        public String getTitle() {
            return title;
        }

        public String getIs_top() {
            return is_top;
        }

        public List<ArticleList.ArticleBean.ImageBean> getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public String getViews() {
            return views;
        }

        public int getLikes() {
            return likes;
        }

        public String getComments() {
            return comments;
        }
    }
}
