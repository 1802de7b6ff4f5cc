/*
 * Holds one private int, allow, behind a plain getter and setter.
 */
package com.tormeren.data.bean;

public class CommunityUserAuthInfoBean {
    private int allow;

    public int getAllow() {
        return allow;
    }

    public void setAllow(int allow) {
        this.allow = allow;
    }
}
