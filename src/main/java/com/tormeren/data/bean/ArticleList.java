package com.tormeren.data.bean;

import com.tormeren.community.R;

import java.io.Serializable;
import java.util.List;

/**
 * One page of community articles.
 */
public class ArticleList {

    private List<ArticleBean> list;

    public List<ArticleBean> getList() {
        return list;
    }

    public static class ArticleBean extends BaseCommunityBean {
        /**
         * 0 guide, 1 shared config, 2 user post
         */
        public static final int TYPE_CONFIG = 1;

        private int id;
        private int type;
        private String title;
        private String avatar;
        private String author;
        private String author_id;
        private String uid;
        private boolean official;
        private boolean top;
        private String updatetime_text;
        private String video_img;
        private List<ImageBean> image;
        private String description;
        private CfgInfoBean cfg_info;
        private int views;
        private int likes;
        private int comments;

        /**
         * A video cover makes a video row, an image an image row, anything else a text row.
         */
        @Override
        public int getArticleType() {
            // A video cover wins over images, so a post with both is a video row. An empty cover
            // string does not count.
            if (video_img != null && !video_img.isEmpty()) {
                return CAT_VIDEO;
            }
            // A null or empty image list makes a text row.
            return image != null && !image.isEmpty() ? CAT_IMAGE : CAT_TEXT;
        }

        public boolean isConfigType() {
            // True only for type 1; guides and user posts are false.
            return type == TYPE_CONFIG;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAuthor() {
            return author;
        }

        public String getAuthor_id() {
            return author_id;
        }

        public String getUid() {
            return uid;
        }

        public boolean isOfficial() {
            return official;
        }

        public boolean isTop() {
            return top;
        }

        public String getUpdatetime_text() {
            return updatetime_text;
        }

        public String getVideo_img() {
            return video_img;
        }

        public List<ImageBean> getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }

        public CfgInfoBean getCfg_info() {
            return cfg_info;
        }

        /**
         * The only setter here; everything else comes from JSON.
         */
        public void setCfg_info(CfgInfoBean cfg_info) {
            this.cfg_info = cfg_info;
        }

        public int getViews() {
            return views;
        }

        public int getLikes() {
            return likes;
        }

        public int getComments() {
            return comments;
        }

        /**
         * Serializable because the article travels in an Intent extra (ConfigViewActivity.start).
         */
        public static class ImageBean implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * The shared config behind a config article; version 1 gamepad, 2 keyboard and mouse, 3 v1
         * (0 is an old gamepad config).
         */
        public static class CfgInfoBean implements Serializable {
            private int version;
            private String gamepad;
            private String model_name;
            private int downnum;
            private String game_name;
            private String url;
            private String title;
            private String pkgname;

            /**
             * Maps the server version to the local device type. 2 and 3 are kept, and anything
             * else, including 0 and unknown values, becomes 1 (gamepad). For example 0 gives 1, 3
             * gives 3 and 7 gives 1.
             */
            public static int convertNetDeviceTypeToLocal(int version) {
                return version == 2 || version == 3 ? version : 1;
            }

            /**
             * Takes the local type, not the server version. 2 gives the keyboard-and-mouse mark, 3
             * the v1 mark, and any other value the gamepad mark.
             */
            public static int getConfigDeviceMark(int deviceType) {
                if (deviceType == 2) {
                    return R.drawable.community_ic_mark_keyboard_mouse;
                }
                return deviceType == 3 ? R.drawable.community_ic_mark_v1 : R.drawable.community_ic_mark_gamepad;
            }

            /**
             * The list slot ConfigManager.putEntity files the config under.
             */
            public int convertVersionToCloudLocal() {
                // Same as convertNetDeviceTypeToLocal(version), so a version-0 config is filed
                // with gamepads.
                return convertNetDeviceTypeToLocal(version);
            }

            public int getVersion() {
                return version;
            }

            public String getGamepad() {
                return gamepad;
            }

            public String getModel_name() {
                return model_name;
            }

            public int getDownnum() {
                return downnum;
            }

            public String getGame_name() {
                return game_name;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getPkgname() {
                return pkgname;
            }
        }
    }
}
