/*
 * Checks that each web screen loads its fixed page into its WebView on start and that its back
 * control finishes it. The tech page also hands the same address to a browser through an
 * ACTION_VIEW intent.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private void assertOpensLoadsAndCloses(Class<? extends Activity> type, String url) {
        Activity activity = Robolectric.setupActivity(type);
        // getLastLoadedUrl records the loadUrl call without fetching anything, so these tests need
        // no network.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_info)).getLastLoadedUrl());
        activity.findViewById(R.id.returnback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void protocolPagesLoadTheirPageAndBackFinishes() {
        assertOpensLoadsAndCloses(UserProtocolActivity.class, "http://vendor-site.example/app/app_secret/user_protocol.html");
        assertOpensLoadsAndCloses(VipProtocolActivity.class, "http://vendor-site.example/app/app_secret/vip_protocol.html");
        assertOpensLoadsAndCloses(AboutPrivacyActivity.class, "http://vendor-site.example/app/app_secret/privacy_protocol.html");
    }

    @Test
    public void techPageLoadsOpensInBrowserAndBackFinishes() {
        String url = "http://www.vendor-site.example/app/public/index.php/v1/document_factory/get_document_content/?id=21";
        TechActivity activity = Robolectric.setupActivity(TechActivity.class);
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.document_content)).getLastLoadedUrl());
        activity.findViewById(R.id.openUrl).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The browser intent must carry the exact loaded address, so changing one without the
        // other fails here.
        assertEquals(url, started.getDataString());
        activity.findViewById(R.id.return_document_detail).performClick();
        assertTrue(activity.isFinishing());
    }
}
