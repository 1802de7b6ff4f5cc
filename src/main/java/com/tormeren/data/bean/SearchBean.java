package com.tormeren.data.bean;

import java.util.List;

/**
 * One page of the games matching a search word.
 */
public class SearchBean {
    /**
     * total counts every match; list holds only the page cur_page.
     */
    public int total;
    public int cur_page;
    public int total_page;
    public List<GameBean> list;
}
