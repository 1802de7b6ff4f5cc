/*
 * Community item without fields of its own that always reports CAT_TEXT.
 */
package com.tormeren.data.bean;

public class CommunityTextItem extends BaseCommunityBean{
    @Override
    public int getArticleType() {
        return CAT_TEXT;
    }
}
