package com.tormeren.data.bean;

/**
 * The newest app version the server offers. is_force 1 makes the update compulsory; is_notice 0
 * keeps the automatic check quiet, so only a manual check shows the dialog.
 */
public class UpdateInfoBean {
    public int versionCode;
    public String versionName;
    public String apk_url;
    public String upgrade_point;
    public int is_force;
    public int is_notice;

    public boolean needUpdate() {
        // Strictly greater: a server versionCode equal to the installed one needs no update.
        return versionCode > com.blankj.utilcode.util.AppUtils.getAppVersionCode();
    }

    public boolean needForceUpdate() {
        return is_force == 1;
    }

    public boolean noNotice() {
        return is_notice == 0;
    }

    public RequestDownloadBean convertDownloadBean() {
        RequestDownloadBean bean = new RequestDownloadBean();
        bean.url = apk_url;
        // For versionName "n" the file is "n.apk"; a null versionName gives "null.apk".
        bean.fileName = versionName + ".apk";
        return bean;
    }
}
