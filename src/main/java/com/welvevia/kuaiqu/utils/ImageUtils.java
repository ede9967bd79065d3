/*
 * Asks the system media scanner to index one file path, with no MIME type and no completion
 * callback.
 */
package com.welvevia.kuaiqu.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class ImageUtils {

    //通知媒体库扫描新文件
    public static void fileScan(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
