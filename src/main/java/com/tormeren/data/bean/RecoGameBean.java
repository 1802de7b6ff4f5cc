package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of recommended categories, each with its games.
 */
public class RecoGameBean {
    public int cur_page;
    public int total_page;
    /**
     * Each entry is a category with its own games, not a flat list of games.
     */
    public List<RecoGameEntity> datalist;
}
