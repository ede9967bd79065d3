/*
 * Writes debug log lines under the app tag and sets the status bar colour of an Activity's window.
 */
package com.welvevia.kuaiqu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.welvevia.kuaiqu.data.AllConstanceData;

public class L {

    public static void l(String msg) {
        Log.d(AllConstanceData.APP_TAG, msg);
    }

    //白色状态栏，在setContentView之前调用
    public static void title_white(Activity activity) {
        // setStatusBarColor acts on the Activity's current window.
        activity.getWindow().setStatusBarColor(Color.WHITE);
    }

    //黑色状态栏
    public static void title_black(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }
}
