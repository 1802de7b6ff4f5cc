/*
 * Base for community entries. Each concrete subclass reports its kind through getArticleType, and
 * the constants 1 to 5 name the available kinds.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public abstract class BaseCommunityBean implements Serializable {
    public static final int CAT_GAME_CAT = 1;
    public static final int CAT_TEXT = 2;
    public static final int CAT_IMAGE = 3;
    public static final int CAT_VIDEO = 4;
    public static final int CAT_DETAIL = 5;

    public abstract int getArticleType();
}
