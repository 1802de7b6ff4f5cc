/*
 * ObjectBox metadata for DownStatusBean: its names, entity id, one Property per stored field, the
 * id getter and the cursor factory. The overridden getters only hand out these static values.
 * DownStatusBeanCursor takes its property ids from the Property fields declared here.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DownStatusBean_ implements EntityInfo<DownStatusBean> {

    public static final String __DB_NAME = "DownStatusBean";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "DownStatusBean";

    public static final Class<DownStatusBean> __ENTITY_CLASS = DownStatusBean.class;

    public static final CursorFactory<DownStatusBean> __CURSOR_FACTORY = new DownStatusBeanCursor.Factory();
    static final DownStatusBeanIdGetter __ID_GETTER = new DownStatusBeanIdGetter();
    /**
     * Must stay above the Property fields, because each of them is built with __INSTANCE. Static
     * fields initialize from top to bottom, so moving this line lower would pass them null.
     */
    public final static DownStatusBean_ __INSTANCE = new DownStatusBean_();

    /**
     * The arguments are ordinal 0, property id 1, type, name, true to mark the id property, and
     * the database name. The other properties follow the pattern ordinal n, id n+1; for example,
     * progress is ordinal 6 with id 7.
     */
    public final static Property<DownStatusBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<DownStatusBean> icon = new Property<>(__INSTANCE, 1, 2, String.class, "icon");

    public final static Property<DownStatusBean> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    public final static Property<DownStatusBean> downloadUrl = new Property<>(__INSTANCE, 3, 4, String.class, "downloadUrl");

    public final static Property<DownStatusBean> packageName = new Property<>(__INSTANCE, 4, 5, String.class, "packageName");

    public final static Property<DownStatusBean> localPath = new Property<>(__INSTANCE, 5, 6, String.class, "localPath");

    public final static Property<DownStatusBean> progress = new Property<>(__INSTANCE, 6, 7, float.class, "progress");

    public final static Property<DownStatusBean> installed = new Property<>(__INSTANCE, 7, 8, boolean.class, "installed");

    /**
     * Listed in ordinal order, matching the second constructor argument of each Property above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DownStatusBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            icon,
            title,
            downloadUrl,
            packageName,
            localPath,
            progress,
            installed
    };

    public final static Property<DownStatusBean> __ID_PROPERTY = id;

    @Override
    public Class<DownStatusBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DownStatusBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<DownStatusBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DownStatusBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DownStatusBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the public id field directly; DownStatusBeanCursor.getId reaches it through
     * __ID_GETTER.
     */
    static final class DownStatusBeanIdGetter implements IdGetter<DownStatusBean> {
        @Override
        public long getId(DownStatusBean object) {
            return object.id;
        }
    }

}
