// Stand-in for Umeng push's PushAgent: registers this install locally; no push service is reached.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.security.SecureRandom;

/**
 * enable() gives this install a random registration id once, keeps it (and the enabled state)
 * in SharedPreferences and reports it to the callback. The handlers and callbacks set here are
 * only kept: nothing delivers messages, except a caller that takes getMessageHandler() and hands
 * it a UMessage the way the push service would.
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final String PREFS = "push_agent";
    private static final String KEY_ID = "registration_id";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIAS = "alias";
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static PushAgent instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private boolean debugMode;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private IUmengRegisterCallback registerCallback;
    private IUmengUnregisterCallback unregisterCallback;

    private PushAgent(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One agent per application (a new application, e.g. a restarted process, gets a new one). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void onAppStart() {
        if (debugMode) Log.d(TAG, "app start");
    }

    /** Registers this install (its id is made once and then kept) and reports the id. */
    public void enable(IUmengRegisterCallback callback) {
        String id = prefs.getString(KEY_ID, "");
        if (id.length() == 0) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 44; i++) sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            id = sb.toString();
        }
        prefs.edit().putString(KEY_ID, id).putBoolean(KEY_ENABLED, true).commit();
        if (debugMode) Log.d(TAG, "registered " + id);
        IUmengRegisterCallback cb = callback != null ? callback : registerCallback;
        if (cb != null) cb.onRegistered(id);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /** The id enable() gave this install, or "" before that. */
    public String getRegistrationId() {
        return prefs.getString(KEY_ID, "");
    }

    /** Keeps the alias locally; true once kept. */
    public boolean addAlias(String alias, String type) throws k.e, JSONException {
        if (alias == null || alias.length() == 0) throw new k.e("empty alias");
        prefs.edit().putString(KEY_ALIAS, type + ":" + alias).commit();
        if (debugMode) Log.d(TAG, "alias " + type + ":" + alias);
        return true;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setUnregisterCallback(IUmengUnregisterCallback callback) {
        unregisterCallback = callback;
    }
}
