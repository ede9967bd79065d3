package com.moutian.imageedit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.ui.SelectOriginalPictruesActivity;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainEditImageActivityTest {

    private static void touch(CoverPaintDrawView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedPictureCroppedToTheBoxIsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainEditImageActivity activity = Robolectric.setupActivity(MainEditImageActivity.class);
        activity.findViewById(R.id.edit_select).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectOriginalPictruesActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, 1, new Intent().putExtra("image_path", picture.getAbsolutePath()));

        CoverPaintDrawView view = activity.findViewById(R.id.edit_draw_view);
        RectF rect = view.getBitmapRect();
        touch(view, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.1f, rect.top);
        touch(view, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.2f, rect.top + rect.height() * 0.2f);
        touch(view, MotionEvent.ACTION_DOWN, rect.left + rect.width() * 0.75f, rect.top + rect.height() * 0.6f);
        touch(view, MotionEvent.ACTION_UP, rect.left + rect.width() * 0.25f, rect.top + rect.height() * 0.2f);
        activity.findViewById(R.id.edit_save).performClick();

        File[] saved = new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName)).listFiles();
        assertEquals(1, saved.length);
        Bitmap cover = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(100, cover.getWidth());
        assertEquals(40, cover.getHeight());
    }
}
