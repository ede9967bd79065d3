package com.fly.video.downloader.util.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the video-downloader library's download queue, which no registry serves. start()
 * runs the added downloaders one after another on a worker thread and reports to the listener on
 * the main thread. Queue progress counts each downloader as an equal share.
 */
public class DownloadQueue {

    public interface QueueListener {
        void onDownloadProgress(String tag, Downloader dd, long downloaded, long total);

        void onDownloadCanceled(String tag, Downloader dd);

        void onDownloadError(String tag, Downloader dd, Exception e);

        void onDownloaded(String tag, Downloader dd);

        void onQueueDownloaded(DownloadQueue queue, ArrayList<String> errors);

        void onQueueProgress(DownloadQueue queue, long progress, long total);
    }

    private final Map<String, Downloader> downloaders = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QueueListener listener;

    public void clear() {
        downloaders.clear();
    }

    public void setQueueListener(QueueListener listener) {
        this.listener = listener;
    }

    public void add(String tag, Downloader dd) {
        downloaders.put(tag, dd);
    }

    public void start() {
        final Map<String, Downloader> jobs = new LinkedHashMap<>(downloaders);
        final QueueListener l = listener;
        new Thread(() -> {
            ArrayList<String> errors = new ArrayList<>();
            int index = 0;
            for (Map.Entry<String, Downloader> job : jobs.entrySet()) {
                String tag = job.getKey();
                Downloader dd = job.getValue();
                long done = index++;
                try {
                    dd.download((downloaded, total) -> handler.post(() -> {
                        l.onDownloadProgress(tag, dd, downloaded, total);
                        if (total > 0) {
                            l.onQueueProgress(this, done * total + downloaded, jobs.size() * total);
                        }
                    }));
                    handler.post(() -> l.onDownloaded(tag, dd));
                } catch (Exception e) {
                    errors.add(tag);
                    handler.post(() -> l.onDownloadError(tag, dd, e));
                }
            }
            handler.post(() -> {
                l.onQueueProgress(this, jobs.size(), jobs.size());
                l.onQueueDownloaded(this, errors);
            });
        }).start();
    }
}
