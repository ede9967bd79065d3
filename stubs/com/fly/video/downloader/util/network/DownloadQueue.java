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
        void onDownloadProgress(String tag, Downloader downloader, long downloaded, long total);

        void onDownloadCanceled(String tag, Downloader downloader);

        void onDownloadError(String tag, Downloader downloader, Exception e);

        void onDownloaded(String tag, Downloader downloader);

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

    public void add(String tag, Downloader downloader) {
        downloaders.put(tag, downloader);
    }

    public void start() {
        final Map<String, Downloader> jobs = new LinkedHashMap<>(downloaders);
        final QueueListener l = listener;
        new Thread(() -> {
            ArrayList<String> errors = new ArrayList<>();
            int index = 0;
            for (Map.Entry<String, Downloader> job : jobs.entrySet()) {
                String tag = job.getKey();
                Downloader downloader = job.getValue();
                long done = index++;
                try {
                    downloader.download((downloaded, total) -> handler.post(() -> {
                        l.onDownloadProgress(tag, downloader, downloaded, total);
                        if (total > 0) {
                            l.onQueueProgress(this, done * total + downloaded, jobs.size() * total);
                        }
                    }));
                    handler.post(() -> l.onDownloaded(tag, downloader));
                } catch (Exception e) {
                    errors.add(tag);
                    handler.post(() -> l.onDownloadError(tag, downloader, e));
                }
            }
            handler.post(() -> {
                l.onQueueProgress(this, jobs.size(), jobs.size());
                l.onQueueDownloaded(this, errors);
            });
        }).start();
    }
}
