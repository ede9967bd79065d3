/*
 * Shows the privacy policy from a web address in a WebView on the shared protocol layout, with its
 * own title and a back button that closes the page.
 */
package com.welvevia.kuaiqu.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvevia.kuaiqu.utils.L;

//隐私政策
public class AboutPrivacyActivity extends AppCompatActivity {

    WebView mInfo;
    Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_potocol);
        ((TextView) findViewById(R.id.potocol_title)).setText(R.string.privacy_protocol);
        mInfo = (WebView) findViewById(R.id.web_info);
        mBackButton = (Button) findViewById(R.id.returnback);
        // The shared layout's back button is made visible explicitly here.
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutPrivacyActivity.this.finish();
            }
        });
        WebSettings mWebSettings = mInfo.getSettings();
        // Enables pinch zoom with the built-in controls. JavaScript stays at the WebView default,
        // which is off.
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mInfo.loadUrl("http://vendor-site.example/app/app_secret/privacy_protocol.html");
    }
}
