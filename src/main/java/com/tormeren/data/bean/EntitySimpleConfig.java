package com.tormeren.data.bean;

/**
 * A named local config as the lists show it; version is the list it came from (1 gamepad,
 * 2 keyboard/mouse, 3 v1).
 */
public class EntitySimpleConfig {
    private String name;
    /**
     * Uses CloudConfigBean's numbering without 0, since 0 marks the old line-based cloud format.
     */
    private int version;
    private boolean check;
    private CFGEntity cfgEntity;
    public boolean showSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public CFGEntity getCfgEntity() {
        return cfgEntity;
    }

    public void setCfgEntity(CFGEntity cfgEntity) {
        this.cfgEntity = cfgEntity;
    }
}
