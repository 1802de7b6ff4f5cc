package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "GameCatEntity". All values fit one collect call.
 */
public final class GameCatEntityCursor extends Cursor<GameCatEntity> {
    private static final GameCatEntity_.GameCatEntityIdGetter ID_GETTER = GameCatEntity_.__ID_GETTER;

    /**
     * Property ids from the model, read once; put passes them to the native store.
     */
    private static final int __ID_id = GameCatEntity_.id.id;
    private static final int __ID_title = GameCatEntity_.title.id;

    public GameCatEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameCatEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameCatEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box; a null string passes property id 0 and is not written.
     *
     * @return The ID of the object within its box, also written back into idDB.
     */
    @Override
    public final long put(GameCatEntity entity) {
        String id = entity.id;
        // Property id 0 tells collect400000 to skip this slot.
        int __id1 = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;

        // Both strings fit in collect400000's four string slots, and the unused ones get 0 and
        // null. PUT_FLAG_FIRST with PUT_FLAG_COMPLETE makes this the only collect call for the
        // object.
        return entity.idDB = collect400000(cursor, entity.idDB, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, id, __id2, title, 0, null, 0, null);
    }

    static final class Factory implements CursorFactory<GameCatEntity> {
        @Override
        public Cursor<GameCatEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GameCatEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
