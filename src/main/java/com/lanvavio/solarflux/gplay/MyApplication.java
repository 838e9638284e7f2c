/*
 * An Application subclass that adds nothing beyond the platform's own startup.
 */
package com.lanvavio.solarflux.gplay;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
