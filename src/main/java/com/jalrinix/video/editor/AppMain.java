/*
 * Application subclass with multidex support that stores itself in a static field when constructed
 * and stores the application context in another static field once onCreate runs.
 */
package com.jalrinix.video.editor;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class AppMain extends MultiDexApplication {

    private static AppMain enableMultiDex;
    public static Context context;

    public AppMain() {
        enableMultiDex=this;
    }

    public static AppMain getEnableMultiDexApp(){
        return enableMultiDex;
    }




    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
