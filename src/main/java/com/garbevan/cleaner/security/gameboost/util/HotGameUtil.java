/*
 * Holds no state; its constructor accepts a context and does nothing with it.
 */
package com.garbevan.cleaner.security.gameboost.util;

import android.content.Context;

public class HotGameUtil {
    public HotGameUtil(Context context) {
    }
}
