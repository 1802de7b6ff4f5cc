/*
 * Writes AllGameBean objects into an ObjectBox store. put splits the entity across three native
 * calls in a fixed order. The first call opens the put with four strings and the second adds four
 * more. The third adds log, the converted category and the numeric fields, closes the put and
 * returns the key, which is written back to idDB. categoryConverter belongs to this cursor and is
 * used only for the category list.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Cursor for bean "AllGameBean".
 */
public final class AllGameBeanCursor extends Cursor<AllGameBean> {
    private static final AllGameBean_.AllGameBeanIdGetter ID_GETTER = AllGameBean_.__ID_GETTER;


    /**
     * These are model property ids from AllGameBean_ and differ from field order: updateTime is
     * property 16 and versionCode is 13.
     */
    private static final int __ID_id = AllGameBean_.id.id;
    private static final int __ID_title = AllGameBean_.title.id;
    private static final int __ID_packageName = AllGameBean_.packageName.id;
    private static final int __ID_updateTime = AllGameBean_.updateTime.id;
    private static final int __ID_thumb = AllGameBean_.thumb.id;
    private static final int __ID_version = AllGameBean_.version.id;
    private static final int __ID_versionCode = AllGameBean_.versionCode.id;
    private static final int __ID_star = AllGameBean_.star.id;
    private static final int __ID_description = AllGameBean_.description.id;
    private static final int __ID_link = AllGameBean_.link.id;
    private static final int __ID_size = AllGameBean_.size.id;
    private static final int __ID_log = AllGameBean_.log.id;
    private static final int __ID_category = AllGameBean_.category.id;
    private static final int __ID_updateAble = AllGameBean_.updateAble.id;

    private final StringListConverter categoryConverter = new StringListConverter();

    public AllGameBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AllGameBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AllGameBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(AllGameBean entity) {
        String id = entity.id;
        // Null strings are sent with property id 0, which tells the store to skip them.
        int __id = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;
        String packageName = entity.packageName;
        int __id3 = packageName != null ? __ID_packageName : 0;
        String thumb = entity.thumb;
        int __id4 = thumb != null ? __ID_thumb : 0;

        // Key 0 and PUT_FLAG_FIRST open a put that later calls extend, and the real key is
        // supplied only in the closing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id, id, __id2, title, __id3, packageName, __id4, thumb);

        String version = entity.version;
        int __id5 = version != null ? __ID_version : 0;
        String description = entity.description;
        int __id6 = description != null ? __ID_description : 0;
        String link = entity.link;
        int __id7 = link != null ? __ID_link : 0;
        String size = entity.size;
        int __id8 = size != null ? __ID_size : 0;
        collect400000(cursor, 0, 0,
                __id5, version, __id6, description, __id7, link, __id8, size);

        String log = entity.log;
        int __id9 = log != null ? __ID_log : 0;
        List<String> category = entity.category;
        int __id10 = category != null ? __ID_category : 0;
        // The list becomes a single string column. A null list skips the converter and is left out
        // of the write.
        String categoryLike = __id10 != 0 ? categoryConverter.convertToDatabaseValue(category) : null;
        // The slots run as three strings, one byte array, three longs, three ints, one float and
        // one double. The third string and the byte array are unused. versionCode and star travel
        // as longs, and updateAble goes as 1 or 0 in the first int slot. The remaining slots carry
        // id 0, and PUT_FLAG_COMPLETE ends the put.
        return entity.idDB = collect313311(cursor, entity.idDB, PUT_FLAG_COMPLETE,
                __id9, log, __id10, categoryLike, 0, null, 0, null,
                __ID_updateTime, entity.updateTime,
                __ID_versionCode, entity.versionCode,
                __ID_star, entity.star,
                __ID_updateAble, entity.updateAble ? 1 : 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    }

    static final class Factory implements CursorFactory<AllGameBean> {
        @Override
        public Cursor<AllGameBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AllGameBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
