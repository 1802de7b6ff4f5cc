package com.tormeren.data.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configs of one game: per list, index 0 is the active config and 1+ the named ones.
 */
public class CFGEntityList implements Serializable {
    public int modify;
    @SerializedName("gamepad_list")
    public ArrayList<CFGEntity> gamepadList = new ArrayList<>();
    @SerializedName("keyboard_mouse_list")
    public ArrayList<CFGEntity> keydMosList = new ArrayList<>();
    @SerializedName("v1_list")
    public ArrayList<CFGEntity> v1List = new ArrayList<>();

    /**
     * Same JSON round trip as CFGEntity.copy, so every nested entity is a fresh object.
     */
    public CFGEntityList copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), CFGEntityList.class);
    }
}
