/*
 * Writes GameBean objects into an ObjectBox box. It pairs each field with a property ID cached
 * from GameBean_ and pushes the values through four collect calls that must run in the order
 * shown. The nested Factory builds one cursor per transaction and native cursor handle. getId and
 * put both read the object ID through GameBean_'s ID getter. A per-cursor StringListConverter
 * turns the category list into its stored form.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Cursor for "GameBean".
 *
 * ID written by [GameBeanCursor#put] has to be consistent with [GameBean_.__ID_GETTER].
 */
@SuppressWarnings("unused")
public final class GameBeanCursor extends Cursor<GameBean> {

    /**
     * Used only inside put, and only when the category list is non-null.
     */
    private final StringListConverter categoryConverter = new StringListConverter();

    /**
     * Lets ObjectBox create a GameBeanCursor for a given transaction and native cursor handle.
     */
    static final class Factory implements CursorFactory<GameBean> {
        @Override
        public Cursor<GameBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GameBeanCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Cached so that getId reads the same idDB field that put writes back.
     */
    private static final GameBean_.GameBeanIdGetter ID_GETTER = GameBean_.__ID_GETTER;

    /**
     * Property IDs are read once from GameBean_ at class load and passed as slot keys to the
     * collect calls in put.
     */
    private final static int __ID_id = GameBean_.id.id;
    private final static int __ID_title = GameBean_.title.id;
    private final static int __ID_packageName = GameBean_.packageName.id;
    private final static int __ID_updateTime = GameBean_.updateTime.id;
    private final static int __ID_thumb = GameBean_.thumb.id;
    private final static int __ID_version = GameBean_.version.id;
    private final static int __ID_versionCode = GameBean_.versionCode.id;
    private final static int __ID_star = GameBean_.star.id;
    private final static int __ID_log = GameBean_.log.id;
    private final static int __ID_description = GameBean_.description.id;
    private final static int __ID_link = GameBean_.link.id;
    private final static int __ID_size = GameBean_.size.id;
    private final static int __ID_category = GameBean_.category.id;
    private final static int __ID_updateAble = GameBean_.updateAble.id;
    private final static int __ID_lastOperateTime = GameBean_.lastOperateTime.id;
    private final static int __ID_type = GameBean_.type.id;
    private final static int __ID_installed = GameBean_.installed.id;
    private final static int __ID_localPath = GameBean_.localPath.id;
    private final static int __ID_progress = GameBean_.progress.id;
    private final static int __ID_wifiRequired = GameBean_.wifiRequired.id;

    /**
     * GameBean_.__INSTANCE supplies the entity metadata (properties, ID property) that the base
     * cursor needs.
     */
    public GameBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(GameBean entity) {
        // Each nullable value is paired with its property ID, or with 0 when it is null, and an ID
        // of 0 leaves that slot unwritten; for example a null title gives __id2 = 0, so no title
        // value is stored.
        String id = entity.id;
        int __id1 = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;
        String packageName = entity.packageName;
        int __id3 = packageName != null ? __ID_packageName : 0;
        String thumb = entity.thumb;
        int __id4 = thumb != null ? __ID_thumb : 0;
        // The first call passes flag 1, the middle calls pass 0, and the last passes 2, so these
        // calls must keep this order with collect004000 at the end.
        collect400000(cursor, 0, 1, __id1, id, __id2, title, __id3, packageName, __id4, thumb);
        String version = entity.version;
        int __id5 = version != null ? __ID_version : 0;
        String log = entity.log;
        int __id6 = log != null ? __ID_log : 0;
        String description = entity.description;
        int __id7 = description != null ? __ID_description : 0;
        String link = entity.link;
        int __id8 = link != null ? __ID_link : 0;
        // Second batch of four nullable strings, again skipped individually when null.
        collect400000(cursor, 0, 0,
                __id5, version, __id6, log, __id7, description,__id8,link);
        String size = entity.size;
        int __id9 = size != null ? __ID_size : 0;
        List<String> category = entity.category;
        int __id10 = category != null ? __ID_category : 0;
        String localPath = entity.localPath;
        int __id11 = localPath != null ? __ID_localPath : 0;
        // Mixed batch: the category list is converted only when present, the unused slot gets ID 0
        // with null, and booleans are sent as 1 or 0.
        collect313311(cursor, 0, 0,
                __id9, size, __id10, __id10 != 0 ? categoryConverter.convertToDatabaseValue(category) : null, __id11, localPath,
                0, null, __ID_updateTime, entity.updateTime, __ID_lastOperateTime, entity.lastOperateTime,
                __ID_versionCode,entity.versionCode,__ID_star,entity.star,__ID_type,entity.type,
                __ID_updateAble,entity.updateAble ? 1 : 0,__ID_progress,entity.progress,0,0);
        // Only the final call passes the current idDB and flag 2; the ID it returns is stored back
        // into the entity, so the caller's object holds the stored ID afterwards.
        entity.idDB = collect004000(cursor, entity.idDB, 2,
                __ID_installed,entity.installed?1:0,__ID_wifiRequired,entity.wifiRequired?1:0,
                0,0,0,0);
        // Same value that getId will now report for this entity.
        return entity.idDB;
    }
}
