/*
 * Keeps one process-wide scan of external storage for .jpg, .jpeg and .png files, grouped by the
 * folder that directly holds them. The first Instance call runs the scan on the calling thread.
 * flashInit repeats the scan and replaces both lists. The getters hand out copies under the same
 * lock, so callers can sort or change them.
 */
package com.welvevia.kuaiqu.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描外部存储上的图片，得到全部图片和按文件夹分组的列表
 */
public class GetImageFolderSingleInstance {
    private static GetImageFolderSingleInstance instance;
    private final List<File> allImageList = new ArrayList<>();
    private final List<ImageFolder> imageFolders = new ArrayList<>();

    private GetImageFolderSingleInstance() {
        flashInit();
    }

    public static synchronized GetImageFolderSingleInstance Instance(Context context) {
        if (instance == null) {
            instance = new GetImageFolderSingleInstance();
        }
        return instance;
    }

    //重新扫描
    public synchronized void flashInit() {
        allImageList.clear();
        imageFolders.clear();
        // LinkedHashMap keeps folders in the order in which the walk first meets an image in them.
        Map<File, List<File>> byDir = new LinkedHashMap<>();
        scan(Environment.getExternalStorageDirectory(), byDir);
        for (Map.Entry<File, List<File>> entry : byDir.entrySet()) {
            ImageFolder folder = new ImageFolder();
            folder.setDir(entry.getKey().getAbsolutePath());
            folder.setName(entry.getKey().getName());
            folder.setCount(entry.getValue().size());
            // get(0) is always valid, because scan adds a folder entry only together with its
            // first image.
            folder.setFirstImagePath(entry.getValue().get(0).getAbsolutePath());
            imageFolders.add(folder);
            allImageList.addAll(entry.getValue());
        }
    }

    private void scan(File dir, Map<File, List<File>> byDir) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable paths and non-directories, and those are skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, byDir);
            } else if (isImage(file.getName())) {
                List<File> list = byDir.get(dir);
                if (list == null) {
                    list = new ArrayList<>();
                    byDir.put(dir, list);
                }
                list.add(file);
            }
        }
    }

    public static boolean isImage(String name) {
        // Case-insensitive, so PHOTO.JPG counts.
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    public synchronized List<File> getAllImageList() {
        return new ArrayList<>(allImageList);
    }

    public synchronized List<ImageFolder> getImageFolders() {
        return new ArrayList<>(imageFolders);
    }
}
