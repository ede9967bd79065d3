/*
 * Formats the current local time as digits from year to millisecond with no separators, so two
 * calls in the same millisecond return the same name.
 */
package com.welvevia.kuaiqu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTimeUtils {

    //当前时间，用作文件名（到毫秒）
    public static String getNowDateString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
