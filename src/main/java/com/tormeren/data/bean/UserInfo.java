package com.tormeren.data.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A stored user; num is the stored ID.
 */
@Entity
public class UserInfo {
    @Id
    public long num;
    /**
     * id is a plain string field, not the store's key; that is num.
     */
    public String id;
    public String name;
}
