package com.tormeren.data.bean;

import java.util.List;

/**
 * The recommend page's head: its banners. A banner of type 1 opens its link in the web page,
 * any other type opens the game gameId.
 */
public class BannerAndTopNewsAndNotice {
    public List<BannerBean> bannerList;

    public static class BannerBean {
        /**
         * 1 opens link in the web page; any other value opens gameId.
         */
        public int type;
        public String title;
        public String pic;
        public String link;
        /**
         * Read only when type is not 1.
         */
        public String gameId;
    }
}
