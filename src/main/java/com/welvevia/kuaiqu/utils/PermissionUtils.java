/*
 * Checks runtime permissions and can request them, with one helper for the storage read and write
 * pair and one that counts a refusal in KuaiquConfig before asking again.
 */
package com.welvevia.kuaiqu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Stops at the first permission not granted. With ask set, it then requests the whole array,
     * granted ones included, and still returns false, because the user's answer comes later
     * through the Activity under requestCode. An empty array returns true.
     */
    public static boolean havePermissions(Activity activity, Context context, String[] permissions, int requestCode, boolean ask) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ask) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
                return false;
            }
        }
        return true;
    }

    //存储读写权限，ask为true时没有就申请
    public static boolean haveWriteRead(Activity activity, Context context, int requestCode, boolean ask) {
        return havePermissions(activity, context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode, ask);
    }

    //记录一次拒绝授权，ask为true时再申请一次
    public static void adjustWritePermissionFailCount(Activity activity, Context context, int requestCode, boolean ask) {
        // The refusal count goes up even when ask is false; the new request goes through
        // haveWriteRead, so nothing is asked when both storage permissions are already granted.
        KuaiquConfig.setRejectPermissionCount(context, KuaiquConfig.getRejectPermissionCount(context) + 1);
        if (ask) {
            haveWriteRead(activity, context, requestCode, true);
        }
    }
}
