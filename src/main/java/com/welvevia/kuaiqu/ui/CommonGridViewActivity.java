/*
 * Base for picture grid screens. It loads every scanned picture, newest first, plus the folder
 * list from the shared scan. onCreate calls initView before InitData, so views built in initView
 * still see empty lists.
 */
package com.welvevia.kuaiqu.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.data.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片网格页面的基类：全部图片（最新的在前）和图片文件夹列表
 */
public abstract class CommonGridViewActivity extends MyCatchException implements View.OnClickListener {
    protected GridView mGridView;
    protected BaseAdapter mAdapter;
    protected List<File> mGridViewDataList = new ArrayList<>();
    protected List<ImageFolder> mImageFolders = new ArrayList<>();
    protected RelativeLayout myBackgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        InitData();
    }

    public abstract void initView();

    /**
     * Overloads the base class's InitData(int) and does not force a rescan. It reuses whatever the
     * singleton already holds, or triggers the first scan.
     */
    protected void InitData() {
        GetImageFolderSingleInstance instance = GetImageFolderSingleInstance.Instance(this);
        // The singleton returns a copy, so the sort below leaves its own order untouched.
        mGridViewDataList = instance.getAllImageList();
        collectionsSort(mGridViewDataList);
        mImageFolders = instance.getImageFolders();
    }

    //按修改时间排序，最新的在前
    protected void collectionsSort(List<File> list) {
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    //一个文件夹里的图片
    protected List<File> getArrayListFromDirPath(String dirPath) {
        List<File> list = new ArrayList<>();
        // Collects only direct files, in listFiles order, with no subfolders; a missing folder
        // gives an empty list.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && GetImageFolderSingleInstance.isImage(file.getName())) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    //相机输出用的content Uri
    public static Uri getImageContentUri(Context context, File imageFile) {
        // The authority must match the FileProvider declared for this app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }
}
