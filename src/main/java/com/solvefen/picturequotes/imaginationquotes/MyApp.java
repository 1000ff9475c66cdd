/*
 * Loads the native library "snack" when the application class is initialized.
 */
package com.solvefen.picturequotes.imaginationquotes;

import android.app.Application;

public class MyApp extends Application {

    static {

        System.loadLibrary("snack");

    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

}
