package com.tormeren.data.bean;

/**
 * A tile of the media grid: 1 picked media (ContentAddBean), 3 the add tile (SimpleAddBean).
 */
public abstract class BaseAddBean {

    /**
     * Each subclass returns a fixed value: 1 for media, 3 for the add tile.
     */
    public abstract int getType();
}
