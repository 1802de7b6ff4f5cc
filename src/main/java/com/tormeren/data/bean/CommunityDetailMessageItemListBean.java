package com.tormeren.data.bean;

import java.util.List;

/**
 * One comment (the floor host) and a page of its replies.
 */
public class CommunityDetailMessageItemListBean {
    private FloorHostBean floorHost;
    private List<ListBean> list;

    public FloorHostBean getFloorHost() {
        return floorHost;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Only what the reply screen needs of the host comment: its id, its author and the user's vote
     * flags.
     */
    public static class FloorHostBean {
        private String id;
        private String from_userid;
        private String is_zan;
        private String is_dislike;

        public String getId() {
            return id;
        }

        public String getFrom_userid() {
            return from_userid;
        }

        public String getIs_zan() {
            return is_zan;
        }

        public String getIs_dislike() {
            return is_dislike;
        }
    }

    /**
     * Has the same JSON shape as a floor of the comment list, so replies reuse its fields and
     * setters.
     */
    public static class ListBean extends CommunityCommentMessageListBean.ListBean {
    }
}
