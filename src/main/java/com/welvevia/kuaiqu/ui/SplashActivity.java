/*
 * Shows a splash screen, then after two seconds either asks for privacy-policy consent or moves on
 * to MainMenuActivity. onCreate posts a delayed message. The handler records the screen size
 * through KuaiquConfig and calls showProtocolAndUserSecret, which builds a dialog with two
 * clickable links. The first-use flag in MyPreferenceUtil picks the branch: the dialog is shown
 * until the user agrees, and agreeing stores the flag before leaving. onDestroy removes the
 * pending message so the handler does not run after the activity is gone.
 */
package com.welvevia.kuaiqu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.utils.MyPreferenceUtil;

public class SplashActivity extends MyCatchException {
    private RelativeLayout mRelativeLayout;
    /**
     * Handles only the delayed message posted in onCreate; the message's contents are not read.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            KuaiquConfig.initScreenWidthHeight(SplashActivity.this,getApplicationContext());
            showProtocolAndUserSecret();
        }
    };

    /**
     * Builds the consent text from four string resources appended in order: a plain lead-in, the
     * user-agreement link, the privacy link and a plain ending.
     */
    private void showProtocolAndUserSecret(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_user_protocol, null, false);
        TextView txtInfo = (TextView) dialogView.findViewById(R.id.txt_info);
        txtInfo.setText(R.string.msg_privacy_protocol1);
        String userProtocolLinkText = getResources().getString(R.string.msg_privacy_protocol2);
        SpannableString userProtocolLinkSpan = new SpannableString(userProtocolLinkText);
        // The span covers the whole link text, from 0 to its length; a click opens
        // UserProtocolActivity above the splash.
        userProtocolLinkSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //触发超链接后跳转
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线和设置超链接颜色
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        }, 0, userProtocolLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtInfo.append(userProtocolLinkSpan);

        String privacyLinkText = getResources().getString(R.string.msg_privacy_protocol3);
        SpannableString privacyLinkSpan = new SpannableString(privacyLinkText);
        // Styled like the first link but opens AboutPrivacyActivity.
        privacyLinkSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //触发超链接后跳转
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, AboutPrivacyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线和设置超链接颜色
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        }, 0, privacyLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtInfo.append(privacyLinkSpan);

        txtInfo.append(getResources().getString(R.string.msg_privacy_protocol4));
        //设置此方法才能让超链接点击生效
        txtInfo.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog userProtocolAlertDialog  =  new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.privacy_title))
                .setView(dialogView)
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyPreferenceUtil.setFirstUse(SplashActivity.this,1);
                        goToMainActivity();
                    }
                }).create();
        // Not cancelable, so back or a tap outside cannot close it; the user must choose, and
        // declining finishes the splash without storing consent.
        userProtocolAlertDialog.setCancelable(false);
        // Returning users skip the dialog. If write permission is granted (request code 101), the
        // kuaiqu folder is prepared and InitData(0) runs first, but both branches end in
        // goToMainActivity.
        if(!MyPreferenceUtil.getFirstUse(SplashActivity.this)){
            userProtocolAlertDialog.show();
        }else{
            if(haveGetPermissionForWrite(101, false)){
                prepareKuaiquFolder();
                InitData(0);
                goToMainActivity();
            }else{
                goToMainActivity();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_black(this);
        setContentView(R.layout.activity_splash);

        // Two-second splash delay before the handler runs.
        mHandler.sendMessageDelayed(new Message(), 2000);
    }

    /**
     * Finishes the splash after starting the menu, so pressing back from the menu does not return
     * here.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.splash_slide_in,
                R.anim.splash_slide_out);
        finish();
    }


    /**
     * Removes the view's background before recycling its bitmap so the view stops drawing it; the
     * background must be a BitmapDrawable or the cast throws.
     */
    private void recycleBackgroundBitmap(View view) {
        BitmapDrawable bd = (BitmapDrawable) view.getBackground();
        view.setBackgroundResource(0);
        if (null != bd) {
            bd.setCallback(null);
            Bitmap bitmap = bd.getBitmap();
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the delayed message; otherwise leaving within two seconds would still show the
        // dialog or start the menu from a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Compares the installed version code with the one KuaiquConfig stored. A higher installed
     * code is saved and triggers InitData(1), otherwise InitData(0); any exception is only
     * printed.
     */
    public void checkVersion() {
        try {
            int ver = this.getVersionCode();
            if (ver > KuaiquConfig.getNewVersionCode(this)) {
                KuaiquConfig.setNewVersion(this, ver);
                InitData(1);
            }else{
                InitData(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this package's versionCode; throws if the package manager cannot find the package
     * info.
     */
    private int getVersionCode() throws Exception {
        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                this.getPackageName(), 0);
        return packageInfo.versionCode;
    }
}
