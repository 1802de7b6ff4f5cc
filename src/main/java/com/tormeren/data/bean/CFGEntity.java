package com.tormeren.data.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One key-mapping config. The JSON names are those of the .fdg files that CfgStore (org.json) and
 * ConfigManager (Gson) both read and write.
 */
public class CFGEntity implements Serializable {
    public String title = "";
    public String desc = "";
    /**
     * -1 means unset.
     */
    public int screen_edge_reset = -1;
    @SerializedName("keys")
    public ArrayList<CFGPropertyKey> keyList = new ArrayList<>();
    @SerializedName("joysticks")
    public ArrayList<CFGPropertyJS> jsList = new ArrayList<>();
    @SerializedName("macros")
    public ArrayList<CFGPropertyMacro> marcoList = new ArrayList<>();
    @SerializedName("mouse_setting")
    public CFGPropertyMouse flyMouseSetting;

    /**
     * A deep copy, so that a cached or default entity is never changed through the copy.
     */
    public CFGEntity copy() {
        // The copy goes through JSON, so a joystick's shield_key comes back with its name only,
        // and its key_id and sub_type return to -1.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), CFGEntity.class);
    }

    @Override
    public String toString() {
        return "CFGEntity{title='" + title + "', keys=" + keyList.size() + ", joysticks=" + jsList.size()
                + ", macros=" + marcoList.size() + '}';
    }
}
