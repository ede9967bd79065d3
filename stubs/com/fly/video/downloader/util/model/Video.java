package com.fly.video.downloader.util.model;

/**
 * Stand-in for the video-downloader library's video model, which no registry serves: the id and
 * play address an analyzed share link gives.
 */
public class Video {
    private final String id;
    private final String url;

    public Video(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() { return id; }

    public String getUrl() { return url; }
}
