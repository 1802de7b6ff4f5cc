package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of recommended forum strategies.
 */
public class CommunityRecommendMainStrategyBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Same fields as CommunityStrategyBean.ListBean but a separate type, so the two JSON shapes
     * can drift apart.
     */
    public static class ListBean {
        private String id;
        private String title;
        private String image;
        private String updatetime_text;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUpdatetime_text() {
            return updatetime_text;
        }
    }
}
