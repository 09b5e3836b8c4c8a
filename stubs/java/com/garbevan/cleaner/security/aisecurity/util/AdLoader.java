/*
 * Stand-in for the ad service (the app's ad SDK wrapper, which is not part of this project).
 * No ad SDK is on the class path: every method here is a no-op, so each ad container passed in is
 * left empty.
 */
package com.garbevan.cleaner.security.aisecurity.util;

import android.content.Context;
import android.view.ViewGroup;

public class AdLoader {

    private Context context;

    public AdLoader(Context context) {
        this.context = context;
    }

    public void load() {
    }

    public void load(ViewGroup container) {
    }

    public void loadAd(ViewGroup container) {
    }

    public void init() {
    }

    public void show(ViewGroup container) {
    }

    public void start() {
    }

    public void showIn(ViewGroup container) {
    }
}
