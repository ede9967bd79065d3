/*
 * Shows the user agreement page in a WebView with zoom and a visible back button that finishes the
 * activity; the consent dialog's first link opens it. onCreate binds the views and calls
 * readHtmlFormAssets, which loads a remote page rather than reading an asset. getFromAssets is a
 * separate helper that reads a text asset into one string.
 */
package com.welvevia.kuaiqu.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welvevia.kuaiqu.utils.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserProtocolActivity extends AppCompatActivity {

    WebView mInfo;
    Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_potocol);
        mInfo = (WebView) findViewById(R.id.web_info);
        mBackButton = (Button) findViewById(R.id.returnback);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProtocolActivity.this.finish();
            }
        });
        readHtmlFormAssets();
    }

    private void readHtmlFormAssets() {
        WebSettings mWebSettings = mInfo.getSettings();
        // Zoom support plus built-in controls allow pinch zooming on the agreement page.
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mInfo.loadUrl("http://vendor-site.example/app/app_secret/user_protocol.html");

    }

    /**
     * Joins the asset's lines with no separator, so line breaks are lost; on any read error it
     * prints the stack trace and returns what it has read so far, possibly an empty string.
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
