package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "GameBean". Can be used for QueryBuilder and for referencing DB names.
 * Entity id 5 and the property ids below match the GameBean block in MyObjectBox.getModel().
 */
public final class GameBean_ implements EntityInfo<GameBean> {

    public static final String __ENTITY_NAME = "GameBean";
    public static final String __DB_NAME = "GameBean";

    /**
     * Must equal the entity id in MyObjectBox.getModel(); change the two together.
     */
    public static final int __ENTITY_ID = 5;

    public static final CursorFactory<GameBean> __CURSOR_FACTORY = new GameBeanCursor.Factory();

    static final GameBeanIdGetter __ID_GETTER = new GameBeanIdGetter();

    public final static Class<GameBean> __ENTITY_CLASS = GameBean.class;

    public final static GameBean_ __INSTANCE = new GameBean_();

    /**
     * Arguments are the ordinal in __ALL_PROPERTIES, the property id in the model, the type and
     * the name; idDB is flagged as the ID.
     */
    public final static Property<GameBean> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");

    public final static Property<GameBean> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public final static Property<GameBean> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    /**
     * Property ids follow the model, not field order: packageName is ordinal 3 but id 13.
     */
    public final static Property<GameBean> packageName = new Property<>(__INSTANCE, 3, 13, String.class, "packageName");

    public final static Property<GameBean> updateTime = new Property<>(__INSTANCE, 4, 24, long.class, "updateTime");

    public final static Property<GameBean> thumb = new Property<>(__INSTANCE, 5, 4, String.class, "thumb");

    public final static Property<GameBean> version = new Property<>(__INSTANCE, 6, 19, String.class, "version");

    public final static Property<GameBean> versionCode = new Property<>(__INSTANCE, 7, 21, int.class, "versionCode");

    public final static Property<GameBean> star = new Property<>(__INSTANCE, 8, 5, int.class, "star");

    public final static Property<GameBean> log = new Property<>(__INSTANCE, 9, 23, String.class, "log");

    public final static Property<GameBean> description = new Property<>(__INSTANCE, 10, 6, String.class, "description");

    public final static Property<GameBean> link = new Property<>(__INSTANCE, 11, 7, String.class, "link");

    public final static Property<GameBean> size = new Property<>(__INSTANCE, 12, 8, String.class, "size");

    /**
     * Stored as a String column; StringListConverter maps it to the List the field holds.
     */
    public final static Property<GameBean> category = new Property<>(__INSTANCE, 13, 9, String.class, "category", false, "category", StringListConverter.class, List.class);

    public final static Property<GameBean> updateAble = new Property<>(__INSTANCE, 14, 22, boolean.class, "updateAble");

    public final static Property<GameBean> lastOperateTime = new Property<>(__INSTANCE, 15, 25, long.class, "lastOperateTime");

    public final static Property<GameBean> type = new Property<>(__INSTANCE, 16, 10, int.class, "type");

    public final static Property<GameBean> installed = new Property<>(__INSTANCE, 17, 17, boolean.class, "installed");

    public final static Property<GameBean> localPath = new Property<>(__INSTANCE, 18, 14, String.class, "localPath");

    public final static Property<GameBean> progress = new Property<>(__INSTANCE, 19, 15, float.class, "progress");

    public final static Property<GameBean> wifiRequired = new Property<>(__INSTANCE, 20, 18, boolean.class, "wifiRequired");

    /**
     * Listed in ordinal order, 0 to 20, matching the first constructor argument of each property.
     */
    public final static Property<GameBean>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            id,
            title,
            packageName,
            updateTime,
            thumb,
            version,
            versionCode,
            star,
            log,
            description,
            link,
            size,
            category,
            updateAble,
            lastOperateTime,
            type,
            installed,
            localPath,
            progress,
            wifiRequired
    };

    public final static Property<GameBean> __ID_PROPERTY = idDB;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<GameBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<GameBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GameBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<GameBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<GameBean> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads idDB directly; an idDB of 0 means the object has not been stored yet.
     */
    static final class GameBeanIdGetter implements IdGetter<GameBean> {
        @Override
        public long getId(GameBean object) {
            return object.idDB;
        }
    }
}
