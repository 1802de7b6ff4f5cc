package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of a game's guides, with the strategy's banner.
 */
public class CommunityStrategyBean {
    /**
     * strategy_info holds only the banner image; the field name keeps the JSON's snake case.
     */
    private StrategyInfoBean strategy_info;
    private List<ListBean> list;

    public StrategyInfoBean getStrategy_info() {
        return strategy_info;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class StrategyInfoBean {
        private String v_image;

        public String getV_image() {
            return v_image;
        }
    }

    /**
     * Same shape as the recommended main strategy rows, but declared apart from them.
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
