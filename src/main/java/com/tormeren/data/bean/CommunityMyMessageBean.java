package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of the user's comments or likes, each naming the article it belongs to.
 */
public class CommunityMyMessageBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * info_id and article_type together point at the article that the comment or like belongs
         * to.
         */
        private String info_id;
        private String article_type;
        private String title;
        private String content;
        private String tm_text;

        public String getInfo_id() {
            return info_id;
        }

        public String getArticle_type() {
            return article_type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTm_text() {
            return tm_text;
        }
    }
}
