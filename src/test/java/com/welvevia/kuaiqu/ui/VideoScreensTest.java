/*
 * Runs the crop and repaint video screens end to end. Each test makes a three-second clip with the
 * system ffmpeg and picks it through the screen's media picker. It then fires the video view's
 * prepare callback by hand, saves, and waits for one file in the save folder. Saving goes through
 * FFmpegCmd, which here starts the system ffmpeg, so ffmpeg and ffprobe must be on the PATH.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private File input;
    private File saveDir;
    /**
     * Set by saveAndWait to the intent that opened my works; the crop test later opens my works
     * from it.
     */
    private Intent finish;

    @Before
    public void makeVideo() throws Exception {
        // a folder name with a space, which the screens can't rename away
        input = new File(Environment.getExternalStorageDirectory(), "My Videos/clip.mp4");
        input.getParentFile().mkdirs();
        // testsrc gives a 320x240 picture at 10 frames a second for 3 s, the size and length the
        // checks below measure against.
        exec("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "3",
                "-pix_fmt", "yuv420p", input.getPath());
        // the menu screen makes the save folder (prepareKuaiquFolder)
        saveDir = new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName));
        saveDir.mkdirs();
    }

    private static String exec(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading the output to the end first keeps a full pipe from stalling the process; a
        // nonzero exit fails with that output as the message.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String probe(File file, String entries) throws Exception {
        return exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Only down and up are sent, at time 0 with no moves, so the view sees just the start and
        // end points.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    // opens the screen, picks the clip in the picker it opens and lets the video view prepare it
    private <T extends MainCropVideoActivity> T openWithClip(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle(300);
        // The screen opens the picker for a result; Robolectric does not pass results between
        // activities, so the test builds the picker from that intent and hands its result back
        // itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.media_list);
        int position = 0;
        // The loop has no bound: if the clip is missing from the list, getItem runs past the end
        // and throws.
        while (!input.getName().equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, 0);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        MyVideoView videoView = activity.findViewById(R.id.vv);
        assertEquals(input.getPath(), shadowOf(videoView).getVideoPath());
        // Robolectric's video view does not prepare on its own, so the test sets a 3000 ms
        // duration, gives a player 320x240 through its shadow's fields and calls the prepared
        // listener.
        shadowOf(videoView).setDuration(3000);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 240);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        idle(300);
        // fitted to the screen at one view pixel per video pixel
        assertEquals(320, videoView.getWidth());
        assertEquals(240, videoView.getHeight());
        return activity;
    }

    // saves and waits for the worker's ffmpeg run to open my works; returns the one saved work
    private File saveAndWait(MainCropVideoActivity activity) throws Exception {
        activity.findViewById(R.id.saveButton).performClick();
        // Up to 600 rounds of 100 ms, ending early on the toast about a cancelled task and then
        // failing with the latest toast.
        for (int i = 0; i < 600 && !"已取消处理任务操作!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents other than my works are skipped; once it opens, the save folder must hold
            // exactly one file.
            if (next != null && next.getComponent().getClassName().equals(FinishDealActivity.class.getName())) {
                finish = next;
                File[] works = saveDir.listFiles(File::isFile);
                assertEquals(1, works.length);
                return works[0];
            }
        }
        fail("no work saved: " + ShadowToast.getTextOfLatestToast());
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    @Test
    public void cropSavesTheBoxAndMyWorksOpensIt() throws Exception {
        MainCropVideoActivity activity = openWithClip(MainCropVideoActivity.class);
        View cover = activity.findViewById(R.id.cover_paint);
        activity.findViewById(R.id.draw_clear).performClick();
        drag(cover, 10, 10, 110, 110);
        activity.findViewById(R.id.saveButton).performClick();
        // A 100 by 100 drag is refused and the toast quotes the box size.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选框区域太小(100*100)"));

        activity.findViewById(R.id.draw_clear).performClick();
        // Dragging from bottom-right to top-left still yields a 200 by 150 box, which ffprobe
        // reads back as the output size.
        drag(cover, 220, 180, 20, 30);
        File work = saveAndWait(activity);
        assertEquals("200,150", probe(work, "stream=width,height"));
        // Robolectric's MediaMetadataRetriever has no frames, so the test writes the thumbnail the screen would
        File thumbnail = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName), work.getName().replace(".mp4", ""));
        thumbnail.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // FileProvider caches its roots statically, but each test has its own storage folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        FinishDealActivity works = Robolectric.buildActivity(FinishDealActivity.class, finish).setup().get();
        ListView list = works.findViewById(R.id.works_list);
        assertEquals(1, list.getAdapter().getCount());
        // Each work is a map with the thumbnail path; clicking the row views the work through the
        // app's FileProvider, checked by authority and file name.
        assertEquals(thumbnail.getAbsolutePath(), ((Map<?, ?>) list.getAdapter().getItem(0)).get("thumbnail"));
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.work_thumbnail)).getDrawable());
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.welvevia.kuaiqu.ui.fileprovider", view.getData().getAuthority());
        assertEquals(work.getName(), view.getData().getLastPathSegment());
    }

    @Test
    public void timeRangeWithoutBoxSavesAShorterVideo() throws Exception {
        MainCropVideoActivity activity = openWithClip(MainCropVideoActivity.class);
        activity.findViewById(R.id.draw_clear).performClick();
        activity.findViewById(R.id.cut).performClick();
        View range = activity.findViewById(R.id.video_setting_time_range);
        // After cut, dragging the range view from its right edge to its middle trims the 3 s clip,
        // so the saved length must be under 2 s.
        drag(range, range.getWidth(), range.getHeight() / 2f, range.getWidth() / 2f, range.getHeight() / 2f);
        File work = saveAndWait(activity);
        assertTrue(Double.parseDouble(probe(work, "format=duration")) < 2);
    }

    @Test
    public void watermarkBlurOverTheDefaultBoxKeepsTheVideoSize() throws Exception {
        MainRepaintVideoActivity activity = openWithClip(MainRepaintVideoActivity.class);
        // The repaint screen starts with one default box, so saving needs no drag, and blurring
        // keeps the full 320,240 frame.
        assertEquals(1, ((CoverPaintDrawView) activity.findViewById(R.id.cover_paint)).getAllDrawToolsList().size());
        File work = saveAndWait(activity);
        assertEquals("320,240", probe(work, "stream=width,height"));
    }
}
