package com.tormeren.data.bean;

/**
 * A game recommended on the search screen before anything is typed.
 */
public class SearchRecoBean {
    /**
     * Only id and title; no other game fields are parsed.
     */
    public String id;
    public String title;
}
