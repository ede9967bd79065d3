/*
 * Reads pixel size and density from the display metrics of the given context's resources.
 */
package com.moutian.myutils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public class ScreenUtil {

	/**
	 * 屏幕的宽高，单位像素
	 */
	public static Size getScreenSizeFromDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Size(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Pixels per dp, for example 2.0 on a 320 dpi screen.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
