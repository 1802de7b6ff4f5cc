/*
 * Community item without fields of its own that always reports CAT_VIDEO.
 */
package com.tormeren.data.bean;

public class CommunityVideoItem extends BaseCommunityBean{
    @Override
    public int getArticleType() {
        return CAT_VIDEO;
    }
}
