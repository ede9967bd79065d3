package com.fly.video.downloader.util.content.analyzer.app;

/**
 * Stand-in for the video-downloader library's share-link analyzer, which no registry serves. Only
 * the method number the app passes to AnalyzerTask.execute as its type.
 */
public class DouyinV2 {
    public static final int METHOD3 = 3;
}
