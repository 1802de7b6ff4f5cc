package com.tormeren.data.bean;

/**
 * One local key config as the lists show it: its title, its list slot (1 gamepad, 2
 * keyboard/mouse, 3 v1) and the entity itself.
 */
public class EntitySimpleConfig {
    private String name;
    private boolean check;
    private int version;
    private CFGEntity cfgEntity;
    public boolean showSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public CFGEntity getCfgEntity() {
        return cfgEntity;
    }

    public void setCfgEntity(CFGEntity cfgEntity) {
        this.cfgEntity = cfgEntity;
    }
}
