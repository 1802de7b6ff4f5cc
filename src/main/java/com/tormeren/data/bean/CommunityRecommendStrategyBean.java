package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of the recommended strategy posts.
 */
public class CommunityRecommendStrategyBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;
        private String description;
        private String image;
        /**
         * views is a string as sent, like the other community counts; parse it before comparing.
         */
        private String views;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getViews() {
            return views;
        }
    }
}
