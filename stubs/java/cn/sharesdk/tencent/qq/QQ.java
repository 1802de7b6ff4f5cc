/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk, a sign-in service that is not rebuilt): QQ
 * exports the avatar a second time as iconQzone.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    @Override
    protected void fillUser(PlatformDb db) {
        db.put("iconQzone", db.get("icon"));
    }
}
