/*
 * Robolectric tests of the cover editor. The first test answers the editor's pick request with a
 * picture path, drags boxes on the drawing view, saves, and checks the size of the saved crop. The
 * second takes a photo through the selector's capture tile and checks that the editor shows it
 * with the photo's proportions. Both drive the screens only through clicks, synthetic touch events
 * and activity results delivered by hand.
 */
package com.moutian.imageedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.ui.SelectOriginalPictruesActivity;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainEditImageActivityTest {

    /**
     * Sends one single-pointer event whose down time and event time are equal. A box is drawn with
     * an ACTION_DOWN followed by an ACTION_UP, with no moves in between.
     */
    private static void touch(CoverPaintDrawView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedPictureCroppedToTheBoxIsSaved() throws Exception {
        // Granted before the activity starts, because the picture is written to external storage
        // and the crop is saved there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "picture.png");
        // A 200 x 100 solid picture. Its size is what the crop assertions at the end are computed
        // from.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainEditImageActivity activity = Robolectric.setupActivity(MainEditImageActivity.class);
        activity.findViewById(R.id.edit_select).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOriginalPictruesActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the selector intent with result code 1 and the picture's path under image_path,
        // the same answer the selector gives in PicturesTest.
        shadowOf(activity).receiveResult(pick, 1, new Intent().putExtra("image_path", picture.getAbsolutePath()));

        CoverPaintDrawView view = activity.findViewById(R.id.edit_draw_view);
        RectF rect = view.getBitmapRect();
        // The first box runs from 10% across on the top edge to 20% across and 20% down. The saved
        // size matches only the second box, so the last drag is the one that counts.
        touch(view, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.1f, rect.top);
        touch(view, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.2f, rect.top + rect.height() * 0.2f);
        // The second drag runs from lower right to upper left. As a rectangle it spans 25% to 75%
        // across and 20% to 60% down, so on the 200 x 100 picture the crop is 0.5 * 200 = 100 by
        // 0.4 * 100 = 40.
        touch(view, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.75f, rect.top + rect.height() * 0.6f);
        touch(view, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.25f, rect.top + rect.height() * 0.2f);
        activity.findViewById(R.id.edit_save).performClick();

        // The save folder must hold exactly one file. Storage is fresh for each test, so that file
        // is the crop just saved.
        File[] saved = new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName)).listFiles();
        assertEquals(1, saved.length);
        Bitmap cover = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(100, cover.getWidth());
        assertEquals(40, cover.getHeight());
    }

    @Test
    public void cameraPhotoComesBackToTheCoverCrop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // FileProvider caches its roots statically, but each test has its own storage folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainEditImageActivity activity = Robolectric.setupActivity(MainEditImageActivity.class);
        activity.prepareKuaiquFolder(); // as the splash does once the permission is granted
        activity.findViewById(R.id.edit_select).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The selector is built from the very intent the editor sent, so it sees the same extras.
        SelectOriginalPictruesActivity picker = Robolectric.buildActivity(SelectOriginalPictruesActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridView);
        // Grid position 0 is the capture tile, and clicking it makes the selector start the camera
        // intent.
        grid.getAdapter().getView(0, null, grid).performClick();

        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output is a content Uri, and its last segment must name the single file the selector
        // created in the image temp folder.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // A 300 x 100 PNG is written into that file before the capture result is delivered. Its
        // 3:1 shape is checked at the end.
        Bitmap photo = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        File[] camera = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)).listFiles();
        assertEquals(camera[0].getName(), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(camera[0])) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered without a data intent. The selector is then expected to finish with a result
        // of its own.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // Passes the selector's own result code and intent to the editor.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        RectF rect = ((CoverPaintDrawView) activity.findViewById(R.id.edit_draw_view)).getBitmapRect();
        // 300 / 100 gives 3. The tolerance allows for rounding in the on-screen rectangle.
        assertEquals(3f, rect.width() / rect.height(), 0.01f);
    }
}
