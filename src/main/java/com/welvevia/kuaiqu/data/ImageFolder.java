/*
 * Mutable description of one folder with images, filled by GetImageFolderSingleInstance.flashInit:
 * dir is the absolute path, name its last segment, count the direct images, and firstImagePath the
 * first image the walk met.
 */
package com.welvevia.kuaiqu.data;

/**
 * 一个图片文件夹：路径、名字、图片数和第一张图片
 */
public class ImageFolder {
    private String dir;
    private String name;
    private int count;
    private String firstImagePath;

    public String getDir() { return dir; }
    public void setDir(String dir) { this.dir = dir; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getFirstImagePath() { return firstImagePath; }
    public void setFirstImagePath(String firstImagePath) { this.firstImagePath = firstImagePath; }
}
