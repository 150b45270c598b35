package com.welritix.network;

import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's access token in the app's shared preferences.
 */
public class TokenManager {

    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    private static TokenManager INSTANCE = null;
    private final SharedPreferences prefs;

    private TokenManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized TokenManager getInstance(SharedPreferences prefs) {
        // A different SharedPreferences replaces the instance, so the caller always gets one bound
        // to the prefs it passed.
        if (INSTANCE == null || INSTANCE.prefs != prefs) {
            INSTANCE = new TokenManager(prefs);
        }
        return INSTANCE;
    }

    /**
     * Null while no user is signed in.
     */
    public String getToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public void deleteToken() {
        // commit writes before returning, so the removal is stored before the caller goes on to
        // log out.
        prefs.edit().remove(ACCESS_TOKEN).commit();
    }
}
