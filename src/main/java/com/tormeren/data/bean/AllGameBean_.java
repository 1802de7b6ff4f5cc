/*
 * Describes the AllGameBean entity to ObjectBox: the entity name, entity id 7, fifteen Property
 * objects, the key getter and the cursor factory. AllGameBeanCursor reads each Property's id when
 * writing, and the same objects can be used in queries. __ALL_PROPERTIES lists the properties by
 * ordinal, which follows field order. Property ids follow the store model instead, so the two
 * numbers differ for several fields. __INSTANCE is declared before the properties because each
 * Property is built with it.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "AllGameBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AllGameBean_ implements EntityInfo<AllGameBean> {

    public static final String __ENTITY_NAME = "AllGameBean";
    public static final String __DB_NAME = "AllGameBean";

    public static final int __ENTITY_ID = 7;

    /**
     * The store calls this shared factory to get an AllGameBeanCursor for each transaction.
     */
    public static final CursorFactory<AllGameBean> __CURSOR_FACTORY = new AllGameBeanCursor.Factory();

    static final AllGameBeanIdGetter __ID_GETTER = new AllGameBeanIdGetter();

    public final static Class<AllGameBean> __ENTITY_CLASS = AllGameBean.class;

    public final static AllGameBean_ __INSTANCE = new AllGameBean_();

    /**
     * Arguments are the entity info, ordinal, property id, type, name, key flag and database name.
     * The true flag marks idDB as the key, matching __ID_PROPERTY and the id getter.
     */
    public final static Property<AllGameBean> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");

    public final static Property<AllGameBean> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public final static Property<AllGameBean> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    public final static Property<AllGameBean> packageName = new Property<>(__INSTANCE, 3, 4, String.class, "packageName");

    /**
     * This has ordinal 4 but property id 16, so the cursor writes updateTime under id 16 even
     * though it is the fifth entry.
     */
    public final static Property<AllGameBean> updateTime = new Property<>(__INSTANCE, 4, 16, long.class, "updateTime");

    public final static Property<AllGameBean> thumb = new Property<>(__INSTANCE, 5, 5, String.class, "thumb");

    public final static Property<AllGameBean> version = new Property<>(__INSTANCE, 6, 6, String.class, "version");

    public final static Property<AllGameBean> versionCode = new Property<>(__INSTANCE, 7, 13, int.class, "versionCode");

    public final static Property<AllGameBean> star = new Property<>(__INSTANCE, 8, 8, int.class, "star");

    public final static Property<AllGameBean> description = new Property<>(__INSTANCE, 9, 9, String.class, "description");

    public final static Property<AllGameBean> link = new Property<>(__INSTANCE, 10, 10, String.class, "link");

    public final static Property<AllGameBean> size = new Property<>(__INSTANCE, 11, 11, String.class, "size");

    public final static Property<AllGameBean> log = new Property<>(__INSTANCE, 12, 15, String.class, "log");

    /**
     * Stored as a String but exposed as a List through StringListConverter, which is the same
     * conversion AllGameBeanCursor applies on write.
     */
    public final static Property<AllGameBean> category = new Property<>(__INSTANCE, 13, 12, String.class, "category", false, "category", StringListConverter.class, List.class);

    public final static Property<AllGameBean> updateAble = new Property<>(__INSTANCE, 14, 14, boolean.class, "updateAble");

    /**
     * Entries appear in ordinal order, 0 through 14, so each array position equals that Property's
     * ordinal.
     */
    public final static Property<AllGameBean>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            id,
            title,
            packageName,
            updateTime,
            thumb,
            version,
            versionCode,
            star,
            description,
            link,
            size,
            log,
            category,
            updateAble
    };

    public final static Property<AllGameBean> __ID_PROPERTY = idDB;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<AllGameBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<AllGameBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<AllGameBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<AllGameBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<AllGameBean> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Returns idDB rather than the string id, so the store keys rows by idDB.
     */
    static final class AllGameBeanIdGetter implements IdGetter<AllGameBean> {
        @Override
        public long getId(AllGameBean object) {
            return object.idDB;
        }
    }

}
