/*
 * Base activity that wraps permission checks and turns permission results into onSucceed or
 * onFailed calls keyed by request code. It also creates the app's folders and starts the picture
 * scan. Subclasses override the two empty hooks to act on their own request codes.
 */
package com.welvevia.kuaiqu.ad;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.PermissionUtils;

import java.io.File;

/**
 * 应用各页面的基类：权限申请及其回调，应用文件夹和图片数据的准备
 */
public class MyCatchException extends AppCompatActivity {

    public boolean haveGetPermissionForWrite(int requestCode, boolean ask) {
        return PermissionUtils.haveWriteRead(this, this, requestCode, ask);
    }

    public boolean haveGetPermissionForCamera(int requestCode, boolean ask) {
        return PermissionUtils.havePermissions(this, this, new String[]{Manifest.permission.CAMERA}, requestCode, ask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a failure;
        // otherwise every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onSucceed(requestCode);
        } else {
            onFailed(requestCode);
        }
    }

    public void onSucceed(int requestCode) {
    }

    public void onFailed(int requestCode) {
    }

    //创建应用的文件夹
    public void prepareKuaiquFolder() {
        String[] dirs = {AllConstanceData.SavePathName, AllConstanceData.VideoPathName,
                AllConstanceData.ImageTempPathName, AllConstanceData.TempDirPathName};
        for (String dir : dirs) {
            // mkdirs creates missing parents and leaves existing folders alone.
            new File(AllConstanceData.getNamePath(dir)).mkdirs();
        }
    }

    //加载图片文件夹数据，1为新版本，重新扫描
    protected void InitData(int newVersion) {
        // Getting the instance scans storage when it is first created, so flashInit only adds a
        // second scan when a rescan is asked for.
        GetImageFolderSingleInstance instance = GetImageFolderSingleInstance.Instance(this);
        if (newVersion == 1) {
            instance.flashInit();
        }
    }
}
