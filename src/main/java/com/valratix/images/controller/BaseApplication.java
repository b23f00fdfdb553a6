/*
 * Sets Glide's ViewTarget to store its request under the R.id.glide_tag view tag id, once at app
 * start.
 */
package com.valratix.images.controller;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.valratix.images.R;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
    }
}
