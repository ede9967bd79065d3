/*
 * Robolectric tests of the video-link screen. In each test a link is placed on the clipboard
 * before the screen starts, the search button is pressed, and the outcome is checked against a
 * local HTTP server. A signed-in VIP user gets the served video copied byte for byte into DCIM and
 * the next screen started. Nobody signed in gets a toast, and an unknown id reports an error.
 * Every test starts its own server and signs out afterwards.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.welvevia.kuaiqu.ui.TestSupport.signInVip;
import static com.welvevia.kuaiqu.ui.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.welvevia.manager.LoginUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DouyinMainActivityTest {
    private static final String ID = StandInServer.VIDEO_ID;
    private HttpServer server;
    private String base;

    /**
     * Records the error passed to onAnalyzeError instead of running the screen's own handling, so
     * a test can wait on it.
     */
    public static class ErrorSpy extends DouyinMainActivity {
        Exception error;

        @Override
        public void onAnalyzeError(Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. base holds the scheme, host and port that every link is built
        // from.
        server = StandInServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Sign-in is static state, so it is cleared to keep the next test signed out.
        LoginUserManager.setLoginUser(null);
    }

    private static <T extends DouyinMainActivity> T open(Class<T> type, String link) {
        Context context = RuntimeEnvironment.getApplication();
        // The clip is set before setup because the screen fills its editor from the clipboard
        // while starting, as the first test checks.
        context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", link));
        return Robolectric.buildActivity(type).setup().get();
    }

    private static File downloaded(String id) {
        // Where a finished download is expected: the public DCIM folder, with a fixed prefix, the
        // video id and .mp4.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "快去水印-" + id + ".mp4");
    }

    @Test
    public void vipUserDownloadsTheClipboardLinkToDcimThenSeesMyWorks() throws Exception {
        signInVip("vip_video_watermark");
        // The link is wrapped in other text, so the screen has to pick the URL out of it.
        String link = "快来看 " + base + "/share/" + ID + " 复制此链接打开";
        DouyinMainActivity activity = open(DouyinMainActivity.class, link);
        assertEquals(link, ((EditText) activity.findViewById(R.id.video_search_editor)).getText().toString());

        activity.findViewById(R.id.search_button).performClick();
        // Waits until the download ends by starting an activity, then checks that the activity is
        // FinishDealActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(FinishDealActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        byte[] served;
        // Fetches the same video straight from the server, to compare its bytes with the saved
        // file.
        try (InputStream in = new URL(base + "/video/" + ID + ".mp4").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(downloaded(ID).toPath()));
    }

    @Test
    public void nobodySignedInGetsTheSignInToastAndNothingStarts() throws Exception {
        DouyinMainActivity activity = open(DouyinMainActivity.class, base + "/share/" + ID);
        activity.findViewById(R.id.search_button).performClick();
        // No outcome is expected, so there is no condition to wait on. A fixed 500 ms real wait
        // plus a looper idle give any background work time to post.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());
        // video stays null, meaning no analysis result was kept.
        assertNull(activity.video);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(downloaded(ID).exists());
    }

    @Test
    public void unknownLinkReportsAnAnalyzeErrorAndWritesNothing() throws Exception {
        signInVip("vip_video_watermark");
        // The server has no video 404404, so analysis must fail.
        ErrorSpy activity = open(ErrorSpy.class, base + "/share/404404");
        activity.findViewById(R.id.search_button).performClick();
        // Waits until ErrorSpy has captured the error.
        waitFor(() -> activity.error != null);

        assertNotNull(activity.error);
        assertNull(activity.video);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(downloaded("404404").exists());
    }
}
