/*
 * Settings-style page that opens the protocol, privacy and document pages and lets the user grant
 * storage access. A grant for request code 101 arrives through onSucceed, which creates the app
 * folders and builds the picture scan.
 */
package com.welvevia.kuaiqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.utils.L;

/**
 * 我的：存储授权，用户协议、会员协议、隐私政策和文档
 */
public class AboutMeActivity extends MyCatchException implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_about_me);
        int[] ids = {R.id.return_about_me, R.id.permission_layout, R.id.user_protocol_layout,
                R.id.vip_protocol_layout, R.id.privacy_layout, R.id.document_layout};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.return_about_me) {
            finish();
        } else if (v.getId() == R.id.permission_layout) {
            // Passes ask as true. This toast appears only when the permission is already held; a
            // new grant is handled in onSucceed.
            if (haveGetPermissionForWrite(101, true)) {
                Toast.makeText(this, "已有【存储】权限", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.user_protocol_layout) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        } else if (v.getId() == R.id.vip_protocol_layout) {
            startActivity(new Intent(this, VipProtocolActivity.class));
        } else if (v.getId() == R.id.privacy_layout) {
            startActivity(new Intent(this, AboutPrivacyActivity.class));
        } else if (v.getId() == R.id.document_layout) {
            startActivity(new Intent(this, MainYinQuanActivity.class));
        }
    }

    @Override
    public void onSucceed(int requestCode) {
        if (requestCode == 101) {
            prepareKuaiquFolder();
            // 0 means no forced rescan; the scan still runs if the singleton does not exist yet.
            InitData(0);
        }
    }
}
