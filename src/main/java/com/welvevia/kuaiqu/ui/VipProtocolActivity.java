/*
 * Shows the VIP agreement page in a WebView with zoom and a back button that finishes the
 * activity. onCreate applies the black title style before super.onCreate, binds the views and
 * calls readHtmlFormAssets, which loads a remote page rather than reading an asset. getFromAssets
 * is a separate helper that reads a text asset into one string.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.welvevia.kuaiqu.utils.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class VipProtocolActivity extends Activity {

    WebView mInfo;
    Button mBackButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.title_black(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_potocol);
        mInfo = (WebView) findViewById(R.id.web_info);
        mBackButton = (Button)findViewById(R.id.returnback) ;
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipProtocolActivity.this.finish();
            }
        });
        readHtmlFormAssets();
    }

    private void readHtmlFormAssets() {
        WebSettings mWebSettings = mInfo.getSettings();
        // Stops the WebView from offering to save passwords typed into forms on this page.
        mWebSettings.setSavePassword(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mInfo.loadUrl("http://vendor-site.example/app/app_secret/vip_protocol.html");

    }
    /**
     * Reads the named asset line by line and concatenates the lines without separators; any
     * exception is printed and the partial or empty result is returned.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";


            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }
}
