package com.fly.video.downloader.util.io;

/**
 * Stand-in for the video-downloader library's storage helper, which no registry serves. Only the
 * file type the app passes to Downloader.setFileAsDCIM.
 */
public class FileStorage {
    public enum TYPE { VIDEO }
}
