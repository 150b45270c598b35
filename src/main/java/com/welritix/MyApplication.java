package com.welritix;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's Application: gives the screens its context, strings, toasts and session.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, before any screen exists; the static helpers below read it and throw if
     * called earlier.
     */
    private static MyApplication instance;
    private static SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Holds the Application context, so it lives as long as the process.
        sessionManager = new SessionManager(this);
        // SimpleDraweeView needs Fresco set up before any layout holding one is inflated.
        Fresco.initialize(this);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getStr(int resId) {
        return instance.getString(resId);
    }

    public static void toastError(String message) {
        // Errors stay up longer (LENGTH_LONG) than successes (LENGTH_SHORT).
        Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    }

    public static void toastSuccess(String message) {
        Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }
}
