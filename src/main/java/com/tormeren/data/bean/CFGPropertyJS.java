package com.tormeren.data.bean;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A joystick of a config. Unset ints are -1; x and y are fractions of the float window.
 */
public class CFGPropertyJS implements Serializable {
    public String key;
    public int key_id = -1;
    public float x;
    public float y;
    public int radius = -1;
    public int type = -1;
    /**
     * show defaults to 1 (shown), while the other ints default to -1.
     */
    public int show = 1;
    public int start_delay = -1;
    public int ban = -1;
    public int js_mode = -1;
    /**
     * In JSON the field is named edge_dframe.
     */
    @SerializedName("edge_dframe")
    public int edge_dropframe = -1;
    /**
     * Written as the bare key name; reading accepts either that name or an object.
     */
    @JsonAdapter(CFGSubPropertyKey.NameAdapter.class)
    public CFGSubPropertyKey shield_key;
    public ArrayList<CFGSubPropertyJSLinkKey> r_link_keys = new ArrayList<>();
    public ArrayList<CFGSubPropertyKey> mapping_keys = new ArrayList<>();
    public int senty_x = -1;
    public int senty_y = -1;
}
