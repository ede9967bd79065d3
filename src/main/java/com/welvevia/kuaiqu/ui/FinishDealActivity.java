/*
 * Lists the user's finished works: every file in the save folder, plus camera-folder files whose
 * names start with the root path name and a dash. Both sources go into works, sorted newest first.
 * The list rows are built in that same order, so a tapped row's position indexes works directly
 * when the file is opened in another app.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的作品：保存目录里的作品和下载的视频，最新的在前，每行有缩略图和名字，点击用其他应用打开
 */
public class FinishDealActivity extends Activity {
    private final List<File> works = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_finish_deal);
        findViewById(R.id.return_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An empty prefix accepts every file in the save folder, including covers saved by
        // MainEditImageActivity.
        addWorks(new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName)), "");
        addWorks(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AllConstanceData.RootPathName + "-");
        Collections.sort(works, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        //视频的缩略图是VideoPathName里去掉扩展名的同名文件，图片就用它自己
        File thumbnails = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        List<Map<String, String>> rows = new ArrayList<>();
        for (File work : works) {
            String name = work.getName();
            // Example: clip.mp4 looks for a file named clip in the video folder. The .mp4 check
            // ensures lastIndexOf finds a dot. The check is case-sensitive, so CLIP.MP4 uses
            // itself as its thumbnail.
            File thumbnail = name.endsWith(".mp4") ? new File(thumbnails, name.substring(0, name.lastIndexOf("."))) : work;
            Map<String, String> row = new HashMap<>();
            row.put("name", name);
            // Rows without an existing thumbnail file get no thumbnail key.
            if (thumbnail.isFile()) {
                row.put("thumbnail", thumbnail.getAbsolutePath());
            }
            rows.add(row);
        }
        ListView listView = (ListView) findViewById(R.id.works_list);
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.finish_deal_item,
                new String[]{"thumbnail", "name"}, new int[]{R.id.work_thumbnail, R.id.work_name}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File work = works.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A content Uri with a read grant lets the other app open a file from this app's
                // storage.
                Uri uri = FileProvider.getUriForFile(FinishDealActivity.this, getPackageName() + ".fileprovider", work);
                intent.setDataAndType(uri, work.getName().endsWith(".mp4") ? "video/*" : "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }

    private void addWorks(File dir, String prefix) {
        File[] files = dir.listFiles();
        // Missing or unreadable folders add nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix)) {
                works.add(file);
            }
        }
    }
}
