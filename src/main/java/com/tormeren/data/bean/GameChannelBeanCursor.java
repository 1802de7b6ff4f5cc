package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "GameChannelBean". All values fit one collect call.
 */
public final class GameChannelBeanCursor extends Cursor<GameChannelBean> {
    private static final GameChannelBean_.GameChannelBeanIdGetter ID_GETTER = GameChannelBean_.__ID_GETTER;

    /**
     * Besides the ID, packageName is the only stored property.
     */
    private static final int __ID_packageName = GameChannelBean_.packageName.id;

    public GameChannelBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameChannelBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameChannelBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box; a null string passes property id 0 and is not written.
     *
     * @return The ID of the object within its box, also written back into idDB.
     */
    @Override
    public final long put(GameChannelBean entity) {
        String packageName = entity.packageName;
        int __id1 = packageName != null ? __ID_packageName : 0;

        // The one string uses the first slot, and the other three get 0 and null. Writing the
        // returned ID back into idDB makes the next put update the object rather than insert it.
        return entity.idDB = collect400000(cursor, entity.idDB, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, packageName, 0, null, 0, null, 0, null);
    }

    static final class Factory implements CursorFactory<GameChannelBean> {
        @Override
        public Cursor<GameChannelBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GameChannelBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
