/*
 * Builds timestamped file names that differ on each call within the process.
 */
package com.welvevia.kuaiqu.crop.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    public static final String PREFIX_VIDEO = "VID";

    private static long lastTime;

    //按时间生成不重复的文件名, 如 VID_20240101_120000_123.mp4
    public static synchronized String generateFileName(String prefix, String ext) {
        // lastTime + 1 forces a later millisecond when the clock repeats or steps back: two calls
        // at the same millisecond t get t and t+1.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(lastTime)) + ext;
    }
}
