package com.valratix.images.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of every screen. It keeps the last created activity and the application context in static
 * fields, which views, adapters and helpers read instead of being handed a context.
 */
public class BaseActivity extends Activity {
    /**
     * Each onCreate replaces it; nothing here clears it when that screen finishes.
     */
    public static Context context;
    public static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
    }
}
