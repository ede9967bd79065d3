/*
 * execute returns at once and every call starts its own thread; the result comes back through a
 * handler on the main looper, so under Robolectric the caller must idle that looper before its
 * listener hears anything.
 */
package com.fly.video.downloader.util.content.analyzer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fly.video.downloader.util.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video-downloader library's share-link analyzer, which no registry serves.
 * execute fetches the first http(s) link of the shared text on a worker thread (a text with no
 * link is an error); the answer is JSON {"id":..,"url":..} (the video's
 * id and play address). The listener hears onAnalyzed or onAnalyzeError on the main thread.
 */
public class AnalyzerTask {

    public interface AnalyzeListener {
        void onAnalyzed(Video video);

        void onAnalyzeCanceled();

        void onAnalyzeError(Exception e);
    }

    private final AnalyzeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnalyzerTask(Context context, AnalyzeListener listener) {
        this.listener = listener;
    }

    // type names the analyzing method; the stand-in knows one
    public void execute(final String url, String type) {
        new Thread(() -> {
            try {
                Matcher link = Pattern.compile("https?://[\\w\\-.~:/?#@!$&'()*+,;=%]+").matcher(url);
                if (!link.find()) {
                    throw new IOException("no link in " + url);
                }
                Video video = analyze(link.group());
                handler.post(() -> listener.onAnalyzed(video));
            } catch (Exception e) {
                handler.post(() -> listener.onAnalyzeError(e));
            }
        }).start();
    }

    private static Video analyze(String link) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + link);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            return new Video(json.getString("id"), json.getString("url"));
        } finally {
            conn.disconnect();
        }
    }
}
