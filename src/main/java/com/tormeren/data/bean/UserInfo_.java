/*
 * Static ObjectBox metadata for UserInfo: one Property descriptor per stored field, an id getter
 * and a cursor factory, all served through the EntityInfo getters. MyObjectBox.builder() registers
 * __INSTANCE. The entity id 4 and property ids 1 to 3 here must agree with the UserInfo block in
 * MyObjectBox.getModel().
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;

public final class UserInfo_ implements EntityInfo<UserInfo> {

    public static final String __ENTITY_NAME = "UserInfo";
    public static final String __DB_NAME = "UserInfo";
    public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;
    public static final io.objectbox.internal.CursorFactory<UserInfo> __CURSOR_FACTORY = new UserInfoCursor.Factory();
    static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();
    public static final int __ENTITY_ID = 4;
    /**
     * Must be declared before the Property fields, because static fields initialize in textual
     * order and each Property receives __INSTANCE.
     */
    public static final UserInfo_ __INSTANCE = new UserInfo_();
    /**
     * The arguments 0 and 1 are the position in __ALL_PROPERTIES and the model property id. Only
     * num gets true, and num is also __ID_PROPERTY.
     */
    public static final io.objectbox.Property<UserInfo> num = new io.objectbox.Property<UserInfo>(__INSTANCE, 0, 1, long.class, "num", true, "num");
    public static final io.objectbox.Property<UserInfo> id = new io.objectbox.Property<UserInfo>(__INSTANCE, 1, 2, String.class, "id");

    public static final io.objectbox.Property<UserInfo> name = new io.objectbox.Property<UserInfo>(__INSTANCE, 2, 3, String.class, "name");

    public static final io.objectbox.Property<UserInfo>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            num,
            id,
            name
    };
    public static final io.objectbox.Property<UserInfo> __ID_PROPERTY = num;

    @Override
    public Class<UserInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return "UserInfo";
    }

    @Override
    public io.objectbox.Property<UserInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public io.objectbox.Property<UserInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<UserInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<UserInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        // The literal 4 duplicates __ENTITY_ID, so both must change together.
        return 4;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class UserInfoIdGetter implements io.objectbox.internal.IdGetter<UserInfo> {
        @Override
        public long getId(UserInfo object) {
            // The key is read straight from the num field, matching __ID_PROPERTY.
            return object.num;
        }
    }
}
