/*
 * Reads the display size in pixels and the density factor from the Context's resource
 * DisplayMetrics; every getDisplaySize call fills a new mutable DisplaySize holder.
 */
package com.welvevia.kuaiqu.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidScreenUtil {

    public static class DisplaySize {
        public int width;
        public int height;
    }

    public static DisplaySize getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplaySize size = new DisplaySize();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        return size;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
