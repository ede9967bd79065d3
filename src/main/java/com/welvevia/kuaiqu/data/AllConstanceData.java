/*
 * Builds the storage locations the app writes to: fixed folder names under one root, and
 * getNamePath picks the base directory they resolve against, which depends on the Android version
 * and whether external storage is mounted.
 */
package com.welvevia.kuaiqu.data;

import android.os.Build;
import android.os.Environment;

import com.welvevia.kuaiqu.ui.MyApplication;

import java.io.File;

public class AllConstanceData {
	//app名字
	public static String RootPathName = "快去水印";
	//应用图片保存路径
	public static String SavePathName = RootPathName;
	// 临时目录
	// 存储视频缩略图的目录
	public static String VideoPathName = RootPathName + "/TempVideoThumbnail";
	//视频去水印临时转换的照片
	public static String ImageTempPathName = RootPathName+"/Image";
	//图片处理的临时文件夹
	public static String TempDirPathName = RootPathName+"/temp";

	public static String APP_TAG = "快去水印";

	public static boolean isExternalStorageDocument() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取文件路径
     */
	public static String getNamePath(String dir){
		File path = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isExternalStorageDocument()) { // Android10
			path = new File(MyApplication.getInstance().getApplicationContext().getExternalFilesDir(null), dir);
		} else { // 9及以下
			path = new File(Environment.getExternalStorageDirectory() , dir);
		}

		return path.getAbsolutePath();
	}
}
