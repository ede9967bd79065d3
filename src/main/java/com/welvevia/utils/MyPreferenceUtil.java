/*
 * Stores and reads one int flag in the app's private my_preference store.
 */
package com.welvevia.utils;

import android.content.Context;

/**
 * 应用的使用记录：同意了隐私政策（第一次使用）记为1
 */
public class MyPreferenceUtil {
    private static final String NAME = "my_preference";

    public static void setFirstUse(Context context, int firstUse) {
        // apply writes to disk in the background, but later reads see the new value at once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt("first_use", firstUse).apply();
    }

    public static boolean getFirstUse(Context context) {
        // Only a stored 1 counts. A missing key reads as 0, so a fresh install gives false.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt("first_use", 0) == 1;
    }
}
