package com.tormeren.data.bean;

/**
 * The version of the server's supported-game list.
 */
public class GameVersionBean {
    /**
     * A plain int version; a changed value marks a new supported-game list.
     */
    public int gameversion;
}
