/*
 * Robolectric tests of the picture picker and the two inpaint screens. Most build a small blue PNG
 * with a white line across it, pick it, drag a pen along the line and save. They then check that
 * pixels on the line came back close to the blue. Other tests cover confirming with nothing
 * chosen, the save limit, and the VIP rule needed past that limit. The AI screen talks to a local
 * HTTP server whose address is set through KuaiquConfig. Storage permissions are granted before
 * each test, and sign-in and the image folder scan are reset after it.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welvevia.kuaiqu.ui.TestSupport.signInVip;
import static com.welvevia.kuaiqu.ui.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.manager.LoginUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    /**
     * ARGB of the background: red 0x20, green 0x40 and blue 0xc0, the values assertLineRemoved
     * compares against.
     */
    private static final int BLUE = 0xff2040c0;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        LoginUserManager.setLoginUser(null);
        // The folder singleton is static, so flashInit is called again to keep this test's scan
        // out of the next test.
        GetImageFolderSingleInstance.Instance(app).flashInit();
    }

    // blue 60x40 picture with a white line on rows 19-20, x 10-49
    private File picture(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        for (int x = 10; x < 50; x++) {
            bitmap.setPixel(x, 19, Color.WHITE);
            bitmap.setPixel(x, 20, Color.WHITE);
        }
        // The folder may not exist yet, as with Pictures and DCIM on fresh storage.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File[] saved() {
        // Only plain files are counted. listFiles gives null when the folder is missing, and that
        // becomes an empty array.
        File[] files = new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName)).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    // the picker's answer to the screen's select button
    private void pick(Activity activity, File picture) {
        activity.findViewById(R.id.select_picture_inpaint).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOriginalPictruesActivity.class.getName(), started.getComponent().getClassName());
        // Result code 1 with the path under image_path is the picker's answer, as the first test
        // asserts.
        shadowOf(activity).receiveResult(started, 1, new Intent().putExtra("image_path", picture.getPath()));
    }

    // drags the pen along the white line
    private void paintLine(Activity activity) {
        View view = activity.findViewById(R.id.paintMat);
        // Assumes the picture is fitted inside the view, keeping its shape, and centred. For a 300
        // x 300 view, scale is min(5, 7.5) = 5, left is 0 and top is (300 - 200) / 2 = 50. When
        // the view has no width yet, scale is 1.
        float scale = view.getWidth() == 0 ? 1 : Math.min(view.getWidth() / 60f, view.getHeight() / 40f);
        float left = (view.getWidth() - 60 * scale) / 2, top = (view.getHeight() - 40 * scale) / 2;
        // The update sets the next action before the loop check runs. So the loop sends DOWN at x
        // 10, MOVEs at 15 through 45 and UP at 50, all on picture row 20, and ends at 55.
        for (int x = 10, action = MotionEvent.ACTION_DOWN; x <= 50; x += 5, action = x < 50 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, left + x * scale, top + 20 * scale, 0));
        }
    }

    private void assertLineRemoved(File file) {
        Bitmap result = BitmapFactory.decodeFile(file.getPath());
        for (int x = 10; x < 50; x += 13) {
            int c = result.getPixel(x, 19);
            // Samples x 10, 23, 36 and 49 on row 19. Each must be within a summed channel
            // difference of 30 from the blue, and the hex colour is the failure message.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 0x20) + Math.abs(Color.green(c) - 0x40) + Math.abs(Color.blue(c) - 0xc0) < 30);
        }
    }

    @Test
    public void pickerShowsFoldersAndReturnsThePickedPicture() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // One picture in each of two folders.
        picture(new File(ext, "Pictures"), "a.png");
        File b = picture(new File(ext, "DCIM"), "b.png");
        // Rescans storage so the new files are listed.
        GetImageFolderSingleInstance.Instance(app).flashInit();
        SelectOriginalPictruesActivity activity = Robolectric.setupActivity(SelectOriginalPictruesActivity.class);
        GridView grid = activity.findViewById(R.id.id_gridView);
        // 3 is the capture tile plus the two pictures.
        assertEquals(3, grid.getAdapter().getCount()); // capture + the two pictures

        activity.findViewById(R.id.picture_sure).performClick();
        // Confirming with nothing chosen shows a toast and keeps the picker open.
        assertEquals("没有选择任何内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.all_pics_layout).performClick();
        ListView dirs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        for (int i = 0; i < dirs.getCount(); i++) {
            // Chooses the popup entry whose label starts with DCIM.
            if (dirs.getItemAtPosition(i).toString().startsWith("DCIM")) {
                dirs.performItemClick(null, i, i);
            }
        }
        ListAdapter adapter = grid.getAdapter();
        // Inside DCIM the grid holds only its one picture, with no capture tile.
        assertEquals(1, adapter.getCount());
        adapter.getView(0, null, grid).performClick();
        activity.findViewById(R.id.picture_sure).performClick();
        assertTrue(activity.isFinishing());
        // The picker finishes with result code 1 and the absolute path of the chosen file.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(b.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void inpaintFillsThePaintedLineSavesAndTheFourthSaveNeedsSignIn() throws Exception {
        InpaintActivity activity = Robolectric.setupActivity(InpaintActivity.class);
        activity.prepareKuaiquFolder();
        pick(activity, picture(app.getCacheDir(), "p.png"));
        paintLine(activity);
        // The painted mask is confirmed before saving.
        activity.findViewById(R.id.sure).performClick();
        activity.findViewById(R.id.save_inpaint).performClick();
        // The save is waited for through its success toast.
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertLineRemoved(saved()[0]);

        // Setting the count to the limit makes the next save go past the free saves.
        KuaiquConfig.setInpaintSaveCount(activity, KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        activity.findViewById(R.id.save_inpaint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());
        // Still one file, because the refused save wrote nothing.
        assertEquals(1, saved().length);
    }

    @Test
    public void aiInpaintShowsTheServersResult() throws Exception {
        HttpServer server = StandInServer.start(0);
        try {
            KuaiquConfig.setAIRepaintHost(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            AIForInpaintActivity activity = Robolectric.setupActivity(AIForInpaintActivity.class);
            activity.prepareKuaiquFolder();
            // Confirming before any picture is chosen only shows a toast.
            activity.findViewById(R.id.sure).performClick();
            assertEquals("请先选择图片，不能为空", ShadowToast.getTextOfLatestToast());

            pick(activity, picture(app.getCacheDir(), "p.png"));
            paintLine(activity);
            activity.findViewById(R.id.sure).performClick();
            // The progress dialog stays up while the request runs, and its closing marks the
            // result.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            activity.findViewById(R.id.save_inpaint).performClick();
            // The test expects the server's output to have the line filled.
            assertLineRemoved(saved()[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aiInpaintWorksOnAPhotoTakenThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider caches its roots statically, but each test has its own storage folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        HttpServer server = StandInServer.start(0);
        try {
            KuaiquConfig.setAIRepaintHost(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            AIForInpaintActivity activity = Robolectric.setupActivity(AIForInpaintActivity.class);
            activity.prepareKuaiquFolder();
            activity.findViewById(R.id.select_picture_inpaint).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            // The picker is told through this tag which screen called it.
            assertEquals("findoriginal_activity", pick.getStringExtra("actvity_tag"));
            SelectOriginalPictruesActivity picker = Robolectric.buildActivity(SelectOriginalPictruesActivity.class, pick).setup().get();
            GridView grid = picker.findViewById(R.id.id_gridView);
            grid.getAdapter().getView(0, null, grid).performClick();
            Intent capture = shadowOf(picker).getNextStartedActivity();
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes the test picture under the exact file name the capture Uri points to.
            picture(new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)), output.getLastPathSegment());
            shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

            Intent opened = shadowOf(picker).getNextStartedActivity();
            // After the capture the picker starts a new AI screen, and the rest of the test runs
            // on that screen.
            assertEquals(AIForInpaintActivity.class.getName(), opened.getComponent().getClassName());
            AIForInpaintActivity ai = Robolectric.buildActivity(AIForInpaintActivity.class, opened).setup().get();
            // Lets the new screen's posted main-looper work run before the pen is dragged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            paintLine(ai);
            ai.findViewById(R.id.sure).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            ai.findViewById(R.id.save_inpaint).performClick();
            assertLineRemoved(saved()[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pastTheTrialsOnlyAVipWhoseRulesGrantTheRightMaySave() throws Exception {
        InpaintActivity activity = Robolectric.setupActivity(InpaintActivity.class);
        activity.prepareKuaiquFolder();
        pick(activity, picture(app.getCacheDir(), "p.png"));
        // Already at the limit, so this save needs the VIP rule.
        KuaiquConfig.setInpaintSaveCount(activity, KuaiquConfig.MAX_SAVE_VIDEO_COUNT);

        // A VIP whose rules lack vip_video_watermark is refused with its own toast, and nothing is
        // saved.
        signInVip("vip_ad");
        activity.findViewById(R.id.save_inpaint).performClick();
        assertEquals(app.getString(R.string.need_to_vip_rules), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);

        // Once vip_video_watermark appears in the comma-separated list, in the form
        // RulesAccessManager.hasVipVideoWatermark accepts, the save goes through.
        signInVip("vip_ad,vip_video_watermark");
        activity.findViewById(R.id.save_inpaint).performClick();
        waitFor(() -> saved().length == 1);
    }
}
