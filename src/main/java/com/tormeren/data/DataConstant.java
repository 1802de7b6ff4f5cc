package com.tormeren.data;

import android.os.Environment;

/**
 * Paths and keys shared by the data, config and upload code.
 */
public class DataConstant {

    /** Key-mapping configs: {@code <package>.local.fdg}, {@code <package>.cloud.fdg}, {@code <package>.<title>.x9.cfg}. */
    public static final String CONFIG_PATH = Environment.getExternalStorageDirectory()
            + "/Android/data/com.android.motionelf/cfg/";

    /** SP key prefix (sp_float) of a game whose key icons are hidden. */
    public static final String HIDE_CONFIG_PREFIX = "hide_config_";

    /**
     * Bucket for general uploads.
     */
    public static final String UPYUN_BUCKET = "qiji";
    /**
     * Bucket for community uploads, kept apart from UPYUN_BUCKET.
     */
    public static final String UPYUN_COMMUNITY_BUCKET = "qiji-community";
    public static final String UPYUN_OPERATER = "";
    public static final String UPYUN_PASSWORD = "";
    /** Host of uploaded files; empty where the upload answers the whole url. */
    public static final String UPYUN_COMMUNITY_URI = "";
}
