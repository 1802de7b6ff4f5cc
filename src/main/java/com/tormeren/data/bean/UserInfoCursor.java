package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "UserInfo". All values fit one collect call.
 */
public final class UserInfoCursor extends Cursor<UserInfo> {
    private static final UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    private static final int __ID_id = UserInfo_.id.id;
    private static final int __ID_name = UserInfo_.name.id;

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box; a null string passes property id 0 and is not written.
     *
     * @return The ID of the object within its box, also written back into num.
     */
    @Override
    public final long put(UserInfo entity) {
        String id = entity.id;
        // Property id 0 tells collect400000 to skip this slot.
        int __id1 = id != null ? __ID_id : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;

        // Both strings fit in collect400000's four string slots, and the unused ones get 0 and
        // null. The returned ID is written back into num, so a later put updates the object.
        return entity.num = collect400000(cursor, entity.num, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, id, __id2, name, 0, null, 0, null);
    }

    static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
