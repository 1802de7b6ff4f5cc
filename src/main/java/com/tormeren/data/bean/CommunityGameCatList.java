/*
 * Community list item whose game categories Gson reads from the JSON key strategyList; it reports
 * CAT_GAME_CAT as its article type.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommunityGameCatList extends BaseCommunityBean {
    @SerializedName("strategyList")
    public List<CommunityGameCat> gameCatList;

    @Override
    public int getArticleType() {
        return  CAT_GAME_CAT;
    }
}
