/*
 * Lets the user pick a picture, draw one rectangle over it, and save the part of the picture
 * inside the rectangle as a JPEG. onActivityResult loads the picked file into mBitmap and into the
 * draw view, then gives the view a drawing tool. saveCover reads the last drawn box, maps it from
 * view coordinates to bitmap pixels and writes the crop. The mapping relies on mBitmap and the
 * draw view's background being the same picture.
 */
package com.moutian.imageedit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.welvevia.kuaiqu.ad.MyCatchException;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.ui.SelectOriginalPictruesActivity;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.drawtool.DrawTool;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 封面裁剪：选一张图片，在上面画一个框，保存框里的部分
 */
public class MainEditImageActivity extends MyCatchException implements View.OnClickListener {
    private static final int LOAD_FROM_GALLERY = 1;
    private CoverPaintDrawView mDrawView;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_edit_image);
        mDrawView = (CoverPaintDrawView) findViewById(R.id.edit_draw_view);
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.edit_select).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
        //只留一个框：按下开始画新框前清掉旧框
        mDrawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDrawView.clearDrawTool();
                }
                // Returning false leaves the event to the draw view itself, so the new box is
                // still drawn after the old one is cleared.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_back) {
            finish();
        } else if (v.getId() == R.id.edit_select) {
            // Passes ask as false. When the permission is missing only a toast is shown and the
            // picker is not started.
            if (haveGetPermissionForWrite(0, false)) {
                startActivityForResult(new Intent(this, SelectOriginalPictruesActivity.class), LOAD_FROM_GALLERY);
            } else {
                Toast.makeText(this, "没有【存储】权限，请先授权。", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.edit_save) {
            saveCover();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its result code as 1, with the path in "image_path".
        if (requestCode != LOAD_FROM_GALLERY || resultCode != 1 || data == null) {
            return;
        }
        mBitmap = BitmapFactory.decodeFile(data.getStringExtra("image_path"));
        // decodeFile gives null for a missing path or a file it cannot decode. mBitmap then stays
        // null, so saveCover shows its prompt until a picture loads.
        if (mBitmap == null) {
            Toast.makeText(this, "图片打不开", Toast.LENGTH_SHORT).show();
            return;
        }
        // Old boxes are cleared before the new background goes in, because their coordinates
        // belong to the previous picture's placement.
        mDrawView.clearDrawTool();
        mDrawView.setBackgroundBitmap(mBitmap, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
        mDrawView.setDrawTool(DrawToolFactory.createDrawTool(this, 8));
        mDrawView.setDrawToolAlpha(80);
    }

    //框是视图坐标，经图片在视图中的位置换成图片坐标
    private void saveCover() {
        ArrayList<DrawTool> list = mDrawView.getAllDrawToolsList();
        if (mBitmap == null || list == null || list.isEmpty()) {
            Toast.makeText(this, "请先选择图片，在要保留的地方画一个框", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the last box counts; the touch listener normally leaves just one.
        DrawTool box = list.get(list.size() - 1);
        RectF rect = mDrawView.getBitmapRect();
        // One factor serves both axes, which assumes getBitmapRect keeps the picture's aspect
        // ratio. Example: a 2000-pixel-wide bitmap drawn 500 wide at rect.left 100 gives scale 4,
        // and a box from x 150 to 350 becomes columns 200 to 1000.
        float scale = mBitmap.getWidth() / rect.width();
        // min and max order the corners, because a box may be dragged in any direction. inBitmap
        // then clamps each edge, so a box hanging off the picture is cut to its visible part.
        int left = inBitmap((Math.min(box.startX, box.endX) - rect.left) * scale, mBitmap.getWidth());
        int right = inBitmap((Math.max(box.startX, box.endX) - rect.left) * scale, mBitmap.getWidth());
        int top = inBitmap((Math.min(box.startY, box.endY) - rect.top) * scale, mBitmap.getHeight());
        int bottom = inBitmap((Math.max(box.startY, box.endY) - rect.top) * scale, mBitmap.getHeight());
        // Equal or crossed edges mean the box lay wholly outside the picture or had no width or
        // height, and createBitmap rejects a zero size.
        if (right <= left || bottom <= top) {
            Toast.makeText(this, "框要画在图片上", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap cover = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.SavePathName));
        dir.mkdirs();
        File file = new File(dir, "封面-" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ImageUtils.fileScan(this, file.getAbsolutePath());
        Toast.makeText(this, "已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }

    private static int inBitmap(float value, int max) {
        // Rounds to the nearest pixel and clamps to 0..max. max itself is allowed because it
        // serves as the exclusive right or bottom edge.
        return Math.max(0, Math.min(max, Math.round(value)));
    }
}
