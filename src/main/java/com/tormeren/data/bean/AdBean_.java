/*
 * Describes the AdBean entity to ObjectBox: its names, numeric entity id, properties, id getter
 * and cursor factory. AdBeanCursor reads the ids of the static Property objects when writing, and
 * the same objects can be used to build queries. getAllProperties returns them in ordinal order.
 * __INSTANCE has to be declared before the Property fields because each Property is constructed
 * with it, and static fields are initialised in textual order.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "AdBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AdBean_ implements EntityInfo<AdBean> {

    public static final String __ENTITY_NAME = "AdBean";
    public static final String __DB_NAME = "AdBean";

    public static final int __ENTITY_ID = 2;

    public static final CursorFactory<AdBean> __CURSOR_FACTORY = new AdBeanCursor.Factory();

    static final AdBeanIdGetter __ID_GETTER = new AdBeanIdGetter();

    public final static Class<AdBean> __ENTITY_CLASS = AdBean.class;

    public final static AdBean_ __INSTANCE = new AdBean_();

    /**
     * Arguments are the entity info, ordinal, property id, type, name, an id flag and a database
     * name. The true flag marks id as the key, which __ID_PROPERTY also points to.
     */
    public final static Property<AdBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<AdBean> updatetime = new Property<>(__INSTANCE, 1, 2, String.class, "updatetime");

    public final static Property<AdBean> option = new Property<>(__INSTANCE, 2, 3, String.class, "option");

    public final static Property<AdBean> image = new Property<>(__INSTANCE, 3, 4, String.class, "image");

    public final static Property<AdBean> link = new Property<>(__INSTANCE, 4, 5, String.class, "link");

    public final static Property<AdBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            updatetime,
            option,
            image,
            link
    };

    public final static Property<AdBean> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<AdBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<AdBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<AdBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<AdBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<AdBean> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the key straight from the public field, and AdBeanCursor.getId goes through this
     * getter.
     */
    static final class AdBeanIdGetter implements IdGetter<AdBean> {
        @Override
        public long getId(AdBean object) {
            return object.id;
        }
    }

}
