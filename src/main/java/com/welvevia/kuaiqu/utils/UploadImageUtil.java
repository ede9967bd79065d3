/*
 * Builds a multipart/form-data POST by hand: the text fields come first, then each file read whole
 * into memory, each part opened by the fixed boundary, and the body closed by the boundary
 * followed by two dashes. On HTTP 200 it returns the response body decoded as UTF-8. Any other
 * status, or an IOException, gives null; the exception is logged and not rethrown.
 */
package com.welvevia.kuaiqu.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class UploadImageUtil {
    private static final String BOUNDARY = "----KuaiquFormBoundary";

    /**
     * multipart表单上传：params为普通字段，files为字段名到文件路径
     * @return 服务器返回的内容，失败为null
     */
    public static String post(String url, Map<String, String> params, Map<String, String> files) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The boundary in this header must match the one written between parts, without the
            // two leading dashes that the body adds.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // A missing file throws NoSuchFileException, which is an IOException, so the whole
                // upload returns null after sending part of the body.
                out.write(Files.readAllBytes(f.toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // getResponseCode finishes the request; any status other than 200, including other 2xx
            // codes, returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the > 0 test also
                // ends it on a zero-byte read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            L.l("upload " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
