package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的作品：保存目录里的作品和下载的视频，最新的在前，点击用其他应用打开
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
        addWorks(new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName)), "");
        addWorks(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AllConstanceData.RootPathName + "-");
        Collections.sort(works, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File work : works) {
            names.add(work.getName());
        }
        ListView listView = (ListView) findViewById(R.id.works_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File work = works.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(FinishDealActivity.this, getPackageName() + ".fileprovider", work);
                intent.setDataAndType(uri, work.getName().endsWith(".mp4") ? "video/*" : "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }

    private void addWorks(File dir, String prefix) {
        File[] files = dir.listFiles();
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
