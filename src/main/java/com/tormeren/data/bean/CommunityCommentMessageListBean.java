package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of an article's comments (floors), each with its first replies.
 */
public class CommunityCommentMessageListBean {
    /**
     * total is sent apart from list; list holds only this page's floors.
     */
    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One floor. Only the vote counts and flags have setters; every other field is read-only after
     * parsing.
     */
    public static class ListBean {
        private String id;
        private UserBean user;
        private int floor;
        private String tm_text;
        private String content;
        /**
         * replay_num counts all replies to the floor; child may hold only the first of them.
         */
        private int replay_num;
        private int zan;
        private int dislike;
        /**
         * The flags are strings, not booleans, and are kept apart from the counts, so setting one
         * through its setter leaves the other unchanged.
         */
        private String is_zan;
        private String is_dislike;
        private String from_userid;
        private List<ChildBean> child;

        public String getId() {
            return id;
        }

        public UserBean getUser() {
            return user;
        }

        public int getFloor() {
            return floor;
        }

        public String getTm_text() {
            return tm_text;
        }

        public String getContent() {
            return content;
        }

        public int getReplay_num() {
            return replay_num;
        }

        public int getZan() {
            return zan;
        }

        public void setZan(int zan) {
            this.zan = zan;
        }

        public int getDislike() {
            return dislike;
        }

        public void setDislike(int dislike) {
            this.dislike = dislike;
        }

        public String getIs_zan() {
            return is_zan;
        }

        public void setIs_zan(String is_zan) {
            this.is_zan = is_zan;
        }

        public String getIs_dislike() {
            return is_dislike;
        }

        public void setIs_dislike(String is_dislike) {
            this.is_dislike = is_dislike;
        }

        public String getFrom_userid() {
            return from_userid;
        }

        public List<ChildBean> getChild() {
            return child;
        }

        /**
         * Shared by a floor and its child replies; to_username names the user being answered.
         */
        public static class UserBean {
            private String avatar;
            private String username;
            private String to_username;

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public String getTo_username() {
                return to_username;
            }
        }

        /**
         * A reply preview: only author and text, with no id and no votes.
         */
        public static class ChildBean {
            private UserBean user;
            private String content;

            public UserBean getUser() {
                return user;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
