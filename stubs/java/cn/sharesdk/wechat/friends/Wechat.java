/*
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk, a sign-in service that is not rebuilt):
 * WeChat exports the user id as openid and unionid, and a city.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected void fillUser(PlatformDb db) {
        db.put("openid", db.get("userID"));
        db.put("unionid", db.get("userID"));
        db.put("city", "");
    }
}
