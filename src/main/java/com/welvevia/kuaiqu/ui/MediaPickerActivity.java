/*
 * Lets the user pick one video file found anywhere on external storage and returns its path.
 * onCreate walks storage recursively and shows file names in the same order as the paths in
 * videos. A tap returns a one-element path list under KEY_SELECTED, and getMediaItemSelected turns
 * that extra back into MediaItem objects for the caller.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * 选择视频：列出外部存储上的视频文件，点击一个返回它
 */
public class MediaPickerActivity extends Activity {
    private static final String KEY_SELECTED = "media_selected";
    private final ArrayList<String> videos = new ArrayList<>();

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class), requestCode);
    }

    public static List<MediaItem> getMediaItemSelected(Intent data) {
        List<MediaItem> items = new ArrayList<>();
        // A null Intent, as on cancel, or a missing extra gives an empty list, never null.
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(KEY_SELECTED);
        if (paths != null) {
            for (String path : paths) {
                items.add(new MediaItem(path));
            }
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        // The walk runs on the main thread before the list appears.
        scan(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (String path : videos) {
            names.add(new File(path).getName());
        }
        ListView listView = (ListView) findViewById(R.id.media_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                // Positions in names and videos line up, so the tapped row's index picks its full
                // path.
                selected.add(videos.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED, selected));
                finish();
            }
        });
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                scan(file);
            } else if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".mov")) {
                videos.add(file.getAbsolutePath());
            }
        }
    }
}
