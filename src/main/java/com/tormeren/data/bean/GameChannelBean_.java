/*
 * Describes GameChannelBean to ObjectBox: database and entity names, entity ID 9, the two
 * properties idDB and packageName, and a cursor factory for GameChannelBeanCursor. Query code can
 * use the static Property fields, and the store reads the same data through the EntityInfo
 * getters. __INSTANCE is declared before the Property fields because static initialisers run top
 * to bottom and each Property receives it. The ID getter reads idDB, the property flagged as the
 * ID.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GameChannelBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GameChannelBean_ implements EntityInfo<GameChannelBean> {

    public static final String __DB_NAME = "GameChannelBean";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "GameChannelBean";

    public static final Class<GameChannelBean> __ENTITY_CLASS = GameChannelBean.class;

    public static final CursorFactory<GameChannelBean> __CURSOR_FACTORY = new GameChannelBeanCursor.Factory();

    static final GameChannelBeanIdGetter __ID_GETTER = new GameChannelBeanIdGetter();

    public final static GameChannelBean_ __INSTANCE = new GameChannelBean_();

    /**
     * Ordinal 0, property ID 1, long type, and the true flag marks it as the ID property.
     */
    public final static Property<GameChannelBean> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");
    /**
     * Stored under the Java field name packageName, not the JSON key used for parsing.
     */
    public final static Property<GameChannelBean> packageName = new Property<>(__INSTANCE, 1, 2, String.class, "packageName");

    /**
     * Array order matches the ordinals 0 and 1.
     */
    public final static Property<GameChannelBean>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            packageName
    };

    public final static Property<GameChannelBean> __ID_PROPERTY = idDB;

    @Override
    public Class<GameChannelBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<GameChannelBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<GameChannelBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<GameChannelBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<GameChannelBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns idDB directly, matching __ID_PROPERTY.
     */
    static final class GameChannelBeanIdGetter implements IdGetter<GameChannelBean> {
        @Override
        public long getId(GameChannelBean object) {
            return object.idDB;
        }
    }
}
