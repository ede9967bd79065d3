/*
 * Keeps app counters and settings in one private SharedPreferences file through typed getters and
 * setters, which all go through the private get and set helpers. Every int key defaults to 0 when
 * absent, except the screen height, which falls back to the live display metrics. Counters have no
 * increment method, so callers read, add and write back, as PermissionUtils does for the reject
 * count. The stored screen size exists only after initScreenWidthHeight has run with an Activity.
 */
package com.welvevia.kuaiqu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * 快去水印的计数和设置，存在SharedPreferences里
 */
public class KuaiquConfig {
    /**
     * All keys live in this one file, so renaming it leaves previously stored counts and settings
     * behind under the old name.
     */
    private static final String NAME = "kuaiqu_config";
    //免费试用次数
    public static final int MAX_SAVE_VIDEO_COUNT = 3;
    /**
     * Limit for image saves, next to the video limit above; nothing in this class compares any
     * count against either limit.
     */
    public static final int MAX_SAVE_COUNT = 3;
    //AI去水印服务地址
    public static final String DEFAULT_AI_REPAINT_HOST = "http://203.0.113.10:5003/";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static int get(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so a get right
     * after returns the new value.
     */
    private static void set(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInpaintSaveCount(Context context) { return get(context, "inpaint_save_count", 0); }
    public static void setInpaintSaveCount(Context context, int count) { set(context, "inpaint_save_count", count); }

    public static int getAIRepaintSaveCount(Context context) { return get(context, "ai_repaint_save_count", 0); }
    public static void setAIRepaintSaveCount(Context context, int count) { set(context, "ai_repaint_save_count", count); }

    public static int getRepaintVideoSaveCount(Context context) { return get(context, "repaint_video_save_count", 0); }
    public static void setRepaintVideoSaveCount(Context context, int count) { set(context, "repaint_video_save_count", count); }

    public static int getInpaintOpenTime(Context context) { return get(context, "inpaint_open_time", 0); }
    public static void setInpaintOpenTime(Context context, int time) { set(context, "inpaint_open_time", time); }

    public static int getInpaintComment(Context context) { return get(context, "inpaint_comment", 0); }
    public static void setInpaintComment(Context context, int comment) { set(context, "inpaint_comment", comment); }

    public static int getRejectPermissionCount(Context context) { return get(context, "reject_permission_count", 0); }
    public static void setRejectPermissionCount(Context context, int count) { set(context, "reject_permission_count", count); }

    //视频时间裁剪的开始和结束秒数
    public static int getCropVideoTimeMin(Context context) { return get(context, "crop_video_time_min", 0); }
    public static void setCropVideoTimeMin(Context context, int second) { set(context, "crop_video_time_min", second); }

    /**
     * Like the start second, this reads 0 until a value has been saved.
     */
    public static int getCropVideoTimeMax(Context context) { return get(context, "crop_video_time_max", 0); }
    public static void setCropVideoTimeMax(Context context, int second) { set(context, "crop_video_time_max", second); }

    public static int getNewVersionCode(Context context) { return get(context, "new_version_code", 0); }
    /**
     * The setter name differs from the getter, but both use the new_version_code key.
     */
    public static void setNewVersion(Context context, int versionCode) { set(context, "new_version_code", versionCode); }

    /**
     * Returns the stored host once setAIRepaintHost has been called, otherwise the built-in
     * default constant.
     */
    public static String getAIRepaintHost(Context context) {
        return sp(context).getString("ai_repaint_host", DEFAULT_AI_REPAINT_HOST);
    }

    public static void setAIRepaintHost(Context context, String host) {
        sp(context).edit().putString("ai_repaint_host", host).apply();
    }

    /**
     * Reads the metrics of the Activity's default display and stores width and height; the Context
     * only selects the preferences file, so one Activity can be passed for both arguments.
     */
    public static void initScreenWidthHeight(Activity activity, Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        set(context, "screen_width", dm.widthPixels);
        set(context, "screen_height", dm.heightPixels);
    }

    /**
     * Uses the height saved by initScreenWidthHeight when present, otherwise the height from the
     * resource DisplayMetrics.
     */
    public static int getScreenHeight(Context context) {
        return get(context, "screen_height", context.getResources().getDisplayMetrics().heightPixels);
    }
}
