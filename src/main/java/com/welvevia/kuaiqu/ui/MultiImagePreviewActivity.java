/*
 * Shows the paths passed in under All_Select/AllSelected as a checklist with every entry checked.
 * The sure button returns the still-checked paths, in their original order, under All/Left_Select.
 * The back button finishes without a result, so the caller receives RESULT_CANCELED.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvevia.kuaiqu.utils.L;

import java.util.ArrayList;

/**
 * 预览已选图片，取消勾选的去掉，确定后返回剩下的
 */
public class MultiImagePreviewActivity extends Activity {
    private ArrayList<String> mSelected = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_multi_image_preview);
        Bundle bd = getIntent().getBundleExtra("All_Select");
        // Without the bundle or the list, the preview starts empty and sure returns an empty list.
        if (bd != null && bd.getStringArrayList("AllSelected") != null) {
            mSelected = bd.getStringArrayList("AllSelected");
        }
        mListView = (ListView) findViewById(R.id.preview_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mSelected));
        // Checked state is kept by position, matching indexes into mSelected.
        for (int i = 0; i < mSelected.size(); i++) {
            mListView.setItemChecked(i, true);
        }
        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.preview_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> left = new ArrayList<>();
                for (int i = 0; i < mSelected.size(); i++) {
                    // isItemChecked works here because the choice mode is CHOICE_MODE_MULTIPLE.
                    if (mListView.isItemChecked(i)) {
                        left.add(mSelected.get(i));
                    }
                }
                Bundle bd = new Bundle();
                bd.putStringArrayList("Left_Select", left);
                setResult(RESULT_OK, new Intent().putExtra("All", bd));
                finish();
            }
        });
    }
}
