/*
 * Keeps the running Application in a static field, so code that has no Context can still reach one
 * through getAppContext.
 */
package com.bralerix.plugin.sms;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        // Null until onCreate has run, so callers must not use it while the application is still
        // being created.
        return instance;
    }
}
