/*
 * Serializable category entry with titles, background and icon images, a String type and a nested
 * list of nav entries, each carrying its own int type.
 */
package com.tormeren.data.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityGameCat implements Serializable {
    /**
     * 配置
     */
    public static final String TYPE_CONFIG = "1";
    /**
     * 非配置
     */
    public static final String TYPE_NONE_CONFIG = "2";

    public int id;
    public String title;
    public String sub_title;
    public String bg_image;
    public String icon_image;

    /**
     * Holds one of the two String constants above, so compare it with equals, not as a number.
     */
    public String type;
    public List<NavBean> nav;

    public static class NavBean implements Serializable{
      public int id;
      public int strategy_id;
      public String name;
      public int type;
    }
}
