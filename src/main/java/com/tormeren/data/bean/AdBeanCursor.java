/*
 * Writes AdBean objects into an ObjectBox store inside a transaction. Property ids are read once
 * from AdBean_. put hands all four strings to the native store in a single call and writes the
 * returned key back into the entity. The nested Factory lets the store build a cursor for each
 * transaction handle.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for bean "AdBean".
 */
public final class AdBeanCursor extends Cursor<AdBean> {
    private static final AdBean_.AdBeanIdGetter ID_GETTER = AdBean_.__ID_GETTER;


    /**
     * These are model property ids, not array positions: updatetime is id 2 although it sits at
     * position 1 in AdBean_.
     */
    private static final int __ID_updatetime = AdBean_.updatetime.id;
    private static final int __ID_option = AdBean_.option.id;
    private static final int __ID_image = AdBean_.image.id;
    private static final int __ID_link = AdBean_.link.id;

    public AdBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AdBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AdBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(AdBean entity) {
        String updatetime = entity.updatetime;
        // A null field is passed with property id 0, so the store skips it instead of writing a
        // value.
        int __id1 = updatetime != null ? __ID_updatetime : 0;
        String option = entity.option;
        int __id2 = option != null ? __ID_option : 0;
        String image = entity.image;
        int __id3 = image != null ? __ID_image : 0;
        String link = entity.link;
        int __id4 = link != null ? __ID_link : 0;

        // One call carries every string, so it is both the first and the complete part of the put.
        // An id of 0 makes the store assign a new key, which is stored back into entity.id.
        return entity.id = collect400000(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, updatetime,
                __id2, option,
                __id3, image,
                __id4, link);
    }

    static final class Factory implements CursorFactory<AdBean> {
        @Override
        public Cursor<AdBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AdBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
