package com.obvovan.vid_add;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

/**
 * Android creates the Application once per process, so the static instance below refers to that
 * one object.
 */
public class MainActivity extends MultiDexApplication {

    private static MainActivity instance = null;

    public static Context context;

    /**
     * getInstance returns null only if it is called before the platform constructs this
     * class.
     */
    public MainActivity() {
        // Set the singleton instance in the constructor.
        instance = this;
    }


    /**
     * Get the current application instance.
     *
     * @return The application instance.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so code that reads context before this line sees null.
        context = getApplicationContext();
    }

}
