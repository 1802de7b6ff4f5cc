package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * The signed-in account; sign is the session key the server hands out at login.
 */
public class FZUserAccount implements Serializable {
    public String uid;
    public String username;
    public String avatar;
    /**
     * Serializable, so renaming a field changes what old serialized copies load into.
     */
    public String sign;
    public String token;
}
