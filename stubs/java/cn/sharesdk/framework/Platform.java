/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk, a sign-in service that is not rebuilt). There is
 * no QQ or WeChat here: showUser answers as the platform's callback would after the user signed
 * in, on the main thread, with a PlatformDb whose user id, name and icon are derived from the
 * platform's name. Sub-classes add the fields their platform exports besides.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether the platform's own app is there to sign in with; the stand-in is its own client. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.get("userID") != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to authorize in a web page rather than the platform's app: the stand-in has neither. */
    public void SSOSetting(boolean disable) {
    }

    /** Signs in (when not yet) and answers the user's data; account null means the signed-in user. */
    public void showUser(String account) {
        // account is ignored and onError or onCancel is never called: every call signs in the same
        // made-up user, where ShareSDK fetches the given account.
        String id = name.toLowerCase() + "_" + Integer.toHexString(name.hashCode());
        db.put("userID", id);
        db.put("nickname", name + " user");
        db.put("icon", "https://" + name.toLowerCase() + ".example/" + id + ".png");
        db.put("gender", "0");
        fillUser(db);
        final HashMap<String, Object> res = new HashMap<>();
        res.put("userID", id);
        res.put("nickname", db.get("nickname"));
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, ACTION_USER_INFOR, res));
        }
    }

    /** The platform's own fields beside user id, name, icon and gender. */
    protected void fillUser(PlatformDb db) {
    }
}
