/*
 * List item for a locally known game that implements MultiItemEntity, so a multi-type adapter can
 * pick the layout from getItemType. The type defaults to a normal game entry and may be switched
 * to one of the other two constants.
 */
package com.tormeren.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.common.base.Strings;

public class LocalGameBean implements MultiItemEntity {
    public static final int ITEM_TYPE_GAME = 1;
    public static final int ITEM_TYPE_ADD_GAME = 2;
    public static final int ITEM_TYPE_GAME_CIJI = 3;
    public String id;//可能为空
    public String packageName;
    public String name;
    public String thumb;
    public boolean selected;
    /**
     * Returned unchanged by getItemType.
     */
    public int type = ITEM_TYPE_GAME;

    /**
     * True only when id is neither null nor empty; for example id "" gives false.
     */
    public boolean isOfficialSupportGame() {
        return !Strings.isNullOrEmpty(id);
    }

    @Override
    public int getItemType() {
        return type;
    }
}
