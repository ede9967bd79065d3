/*
 * Reuses the crop screen and, after its onCreate, replaces the save button's click listener so
 * that saving runs saveRepaintVideo.
 */
package com.welvevia.kuaiqu.ui;

import android.os.Bundle;
import android.view.View;

/**
 * 视频去水印：和画面裁剪同一个界面，保存时模糊每个框里的水印
 */
public class MainRepaintVideoActivity extends MainCropVideoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRepaintVideo();
            }
        });
    }
}
