package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of a category's games; total counts the games of the whole category.
 */
public class GameInCat {
    public int total;
    public int cur_page;
    /**
     * Compare cur_page with total_page to know whether more pages remain.
     */
    public int total_page;
    public List<GameBean> list;
}
