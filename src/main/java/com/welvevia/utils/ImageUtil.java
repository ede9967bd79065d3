/*
 * Copies the body of one URL into a file and reports success as a boolean rather than throwing.
 */
package com.welvevia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    //下载图片到file，成功返回true
    public static boolean downloadImgByUrl(String urlStr, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Allows 15 s to connect and 60 s of waiting on any single read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Any status other than 200 returns false before the output stream is opened, so this
            // call creates no file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            // Connection, read and write failures all come back as false.
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early non-200 return.
                conn.disconnect();
            }
        }
    }
}
