package com.fly.video.downloader.util.network;

import android.os.Environment;

import com.fly.video.downloader.util.io.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the video-downloader library's downloader, which no registry serves. Downloads one
 * address over HTTP into a file in the DCIM folder; DownloadQueue runs it. A failed download
 * leaves no file.
 */
public class Downloader {

    interface Progress {
        void on(long downloaded, long total);
    }

    private final String url;
    private File file;
    private String shortFileName;

    public Downloader(String url) {
        this.url = url;
    }

    public Downloader setFileAsDCIM(FileStorage.TYPE type, String name) {
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        return this;
    }

    public void setShortFileName(String shortFileName) {
        this.shortFileName = shortFileName;
    }

    public String getShortFileName() {
        return shortFileName;
    }

    public File getFile() {
        return file;
    }

    void download(Progress progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLength();
            long done = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    progress.on(done, total);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            conn.disconnect();
        }
    }
}
