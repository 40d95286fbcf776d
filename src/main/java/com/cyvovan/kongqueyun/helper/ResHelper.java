/*
 * Single holder of saved settings, backed by a PreferenceUtil store named cppref, with one key
 * constant per stored value. The first getInstance call builds it with that call's context, and
 * later calls return the same object whatever context they pass. When a key is unset, the getters
 * return empty strings or false.
 */
package com.cyvovan.kongqueyun.helper;

import android.content.Context;
import android.os.Environment;

import com.utils.PreferenceUtil;

import java.io.File;
import java.util.HashMap;

public class ResHelper {

    public static final String DEFAULT_ROOT_PATH = "kongqueyun/";
    public static final String DEVICETOKEN = "devicetoken";
    public static final String ROOT_PATH = "rootPath";
    public static final String TOKEN = "token";
    public static final String ALIAS = "alias";
    public static final String GUIDE = "guide";
    public static final String USER_ID = "userid";

    public static final String USER_LOGIN_ID = "user_login_id";
    // ---------------- 单例 ---------------------- //

    private static ResHelper instance = null;

    private PreferenceUtil mPu = null;

    private String SDPATH = null;

    private ResHelper(Context context) {

        // External storage root with a trailing slash, taken once at construction.
        SDPATH = Environment.getExternalStorageDirectory() + "/";
        mPu = new PreferenceUtil(context, "cppref");

    }

    public static ResHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResHelper(context);
        }
        return instance;
    }

    public String getRootPath() {
        // Joins the storage root with the saved relative folder, kongqueyun/ by default, creates
        // the folder if it is missing, and returns the path.
        String rootPath = SDPATH + mPu.getPreference(ROOT_PATH, DEFAULT_ROOT_PATH);
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootPath;
    }

    public String getUserid() {
        return mPu.getPreference(USER_ID, "");
    }

    public String getUserLoginId() {
        return mPu.getPreference(USER_LOGIN_ID, "");
    }

    public String getToken() {
        return mPu.getPreference(TOKEN, "");
    }

    public Boolean showGuide() {
        return mPu.getPreference(GUIDE, false);
    }

    public String getDeviceToken() {
        return mPu.getPreference(DEVICETOKEN, "");
    }

    public String getAlias() {
        return mPu.getPreference(ALIAS, "");
    }

    /**
     * Stores one value by wrapping it in a single-entry map; note that the value comes before the
     * key in the arguments.
     */
    public void setValueForKey(Object value, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        mPu.setPreference(map);
    }

    public void setPreference(HashMap<String, Object> json) {
        mPu.setPreference(json);
    }
}
