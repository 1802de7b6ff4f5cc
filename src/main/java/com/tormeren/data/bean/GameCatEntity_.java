/*
 * Describes the GameCatEntity type to ObjectBox: its database and entity names, entity ID 3, its
 * three properties with idDB as the ID, a factory for GameCatEntityCursor, and an ID getter. Query
 * code references the static Property fields directly, while the store reaches the same objects
 * through the EntityInfo getters. Static fields initialise top to bottom, so __INSTANCE must stay
 * declared above the Property fields that receive it. Otherwise they would be built with a null
 * entity reference.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GameCatEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GameCatEntity_ implements EntityInfo<GameCatEntity> {

    public static final String __DB_NAME = "GameCatEntity";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "GameCatEntity";

    public static final Class<GameCatEntity> __ENTITY_CLASS = GameCatEntity.class;

    /**
     * Shared factory handed to the store through getCursorFactory.
     */
    public static final CursorFactory<GameCatEntity> __CURSOR_FACTORY = new GameCatEntityCursor.Factory();

    static final GameCatEntityIdGetter __ID_GETTER = new GameCatEntityIdGetter();

    public final static GameCatEntity_ __INSTANCE = new GameCatEntity_();

    /**
     * Arguments are ordinal, property ID, Java type, name, an ID flag (true only here) and
     * database name; ordinals 0 to 2 match the array below.
     */
    public final static Property<GameCatEntity> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");
    public final static Property<GameCatEntity> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
    public final static Property<GameCatEntity> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    /**
     * Order follows the ordinals, so index 1 is id and index 2 is title.
     */
    public final static Property<GameCatEntity>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            id,
            title
    };

    public final static Property<GameCatEntity> __ID_PROPERTY = idDB;

    @Override
    public Class<GameCatEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<GameCatEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<GameCatEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<GameCatEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public IdGetter<GameCatEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads idDB straight from the object, the same field marked as the ID property.
     */
    static final class GameCatEntityIdGetter implements IdGetter<GameCatEntity> {
        @Override
        public long getId(GameCatEntity object) {
            return object.idDB;
        }
    }
}
