package com.tormeren.data.bean;

import java.util.List;

/**
 * Its catId and catName mirror GameBean's transient header fields.
 */
public class RecoGameEntity {
    public String catId;
    public String catName;
    public List<GameBean> games;
}
