package com.tormeren.data.bean;

/**
 * The community index's head; each strategy carries its icon.
 */
public class CommunityIndexTopInfo {

    /**
     * Only the icon is read; Gson skips any other fields in the JSON.
     */
    public static class StrategyListBean {
        private String icon_image;

        public String getIcon_image() {
            return icon_image;
        }
    }
}
