package com.tormeren;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.data.event.FZAccountLoginChangeEvent;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * The signed-in account and the last connected gamepad, kept in the SP file "sp_user". Every
 * change of the account is told to the screens with an FZAccountLoginChangeEvent.
 */
public class UserManager {

    private static final String SP_NAME = "sp_user";
    private static final String KEY_ACCOUNT = "account";

    /**
     * The holder class creates the instance on first use, thread-safely by class initialisation.
     */
    private static class Holder {
        private static final UserManager INSTANCE = new UserManager();
    }

    private final Gson gson = new Gson();
    private FZUserAccount account;

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Never null: signed out, it is an empty account.
     */
    public synchronized FZUserAccount getAccount() {
        if (account == null) {
            // When nothing is stored or it parses to null, the account becomes an empty one, so
            // callers never see null.
            account = gson.fromJson(SPUtils.getInstance(SP_NAME).getString(KEY_ACCOUNT), FZUserAccount.class);
            if (account == null) {
                account = new FZUserAccount();
            }
        }
        return account;
    }

    /**
     * Stores the account (a new login or an edited one) and tells the screens.
     */
    public void setAccount(FZUserAccount newAccount) {
        synchronized (this) {
            account = newAccount;
            // true commits synchronously, so the account is on disk before the event goes out.
            SPUtils.getInstance(SP_NAME).put(KEY_ACCOUNT, gson.toJson(newAccount), true);
        }
        // Posted outside the lock, so subscribers that read the account do not run while it is
        // held.
        postLoginChange(true);
    }

    public void logout() {
        synchronized (this) {
            account = new FZUserAccount();
            SPUtils.getInstance(SP_NAME).remove(KEY_ACCOUNT, true);
        }
        postLoginChange(false);
    }

    public boolean isLoggedIn() {
        // A uid of "0" also counts as signed out.
        return !TextUtils.isEmpty(getUserId()) && !"0".equals(getUserId());
    }

    public String getUserId() {
        return getAccount().uid;
    }

    public String getUserName() {
        return getAccount().username;
    }

    public String getToken() {
        return getAccount().token;
    }

    private static void postLoginChange(boolean login) {
        FZAccountLoginChangeEvent event = new FZAccountLoginChangeEvent();
        event.login = login;
        HermesEventBus.getDefault().post(event);
    }

    /**
     * The last gamepad that told its firmware version.
     */
    public void saveDeviceInfo(String name, String firmwareVersion, String macAddress) {
        // Written without the commit flag, unlike the account.
        SPUtils.getInstance(SP_NAME).put("game_pad_name", name);
        SPUtils.getInstance(SP_NAME).put("firmware_version", firmwareVersion);
        SPUtils.getInstance(SP_NAME).put("mac_address", macAddress);
    }

    public String getGamePadName() {
        return SPUtils.getInstance(SP_NAME).getString("game_pad_name");
    }

    public String getFirmwareVersion() {
        return SPUtils.getInstance(SP_NAME).getString("firmware_version");
    }

    public String getMacAddress() {
        return SPUtils.getInstance(SP_NAME).getString("mac_address");
    }
}
