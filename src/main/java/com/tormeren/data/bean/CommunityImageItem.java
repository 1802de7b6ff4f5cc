/*
 * Community item without fields of its own that always reports CAT_IMAGE.
 */
package com.tormeren.data.bean;

public class CommunityImageItem extends BaseCommunityBean{
    @Override
    public int getArticleType() {
        return CAT_IMAGE;
    }
}
