/*
 * ObjectBox cursor that writes DownStatusBean objects to the store and reads their ids. put sends
 * the entity in two native calls. The first call carries four string properties, and the second
 * adds localPath, installed and progress and completes the write. The property ids are cached once
 * from DownStatusBean_, and the nested Factory lets the store create a cursor for each
 * transaction.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DownStatusBeanCursor extends Cursor<DownStatusBean> {
    private static final DownStatusBean_.DownStatusBeanIdGetter ID_GETTER = DownStatusBean_.__ID_GETTER;

    private final static int __ID_icon = DownStatusBean_.icon.id;
    private final static int __ID_title = DownStatusBean_.title.id;
    private final static int __ID_downloadUrl = DownStatusBean_.downloadUrl.id;
    private final static int __ID_packageName = DownStatusBean_.packageName.id;
    private final static int __ID_localPath = DownStatusBean_.localPath.id;
    private final static int __ID_progress = DownStatusBean_.progress.id;
    private final static int __ID_installed = DownStatusBean_.installed.id;

    public DownStatusBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownStatusBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DownStatusBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(DownStatusBean entity) {
        String icon = entity.icon;
        // A null string is sent with property id 0, so the native call skips that slot instead of
        // storing text.
        int __id1 = icon != null ? __ID_icon : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;
        String downloadUrl = entity.downloadUrl;
        int __id3 = downloadUrl != null ? __ID_downloadUrl : 0;
        String packageName = entity.packageName;
        int __id4 = packageName != null ? __ID_packageName : 0;
        // PUT_FLAG_FIRST opens a multi-part put, and the id argument is 0 here; the entity's id is
        // sent only with the completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, icon, __id2, title, __id3, downloadUrl, __id4, packageName);
        String localPath = entity.localPath;
        int __id6 = localPath != null ? __ID_localPath : 0;
        // PUT_FLAG_COMPLETE ends the put opened above and returns the stored id. That id is
        // written back to entity.id, so a later put of the same object updates the same row.
        // installed is encoded as 1 or 0, and unused slots are padded with 0 or null.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, __id6, localPath, 0, null, 0, null, 0, null, __ID_installed, (entity.installed ? 1 : 0), 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, __ID_progress, entity.progress, 0, 0);
        return entity.id;
    }

    /**
     * Supplies the constructor that the store calls when it needs a cursor for this entity within
     * a transaction.
     */
    static final class Factory implements CursorFactory<DownStatusBean> {
        @Override
        public Cursor<DownStatusBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DownStatusBeanCursor(tx, cursor, boxStore);
        }
    }
}
