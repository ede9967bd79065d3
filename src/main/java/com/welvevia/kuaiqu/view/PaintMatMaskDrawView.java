/*
 * Lets the user paint a mask over the fitted bitmap, then either fills the painted pixels from
 * their neighbours or exports the mask as a black-and-white image. Touches are mapped from view to
 * bitmap coordinates through mBitmapRect. Each one is stamped as circles into a boolean array,
 * which drives the processing, and into an ALPHA_8 bitmap, which is drawn tinted over the image.
 * Setting a new background, including the result of pressDealMat, clears the mask, so each fill
 * starts fresh.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.BitmapUtil;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.MyTimeUtils;

import java.io.File;

/**
 * 用画笔在图片上涂出要去掉的地方（蒙版），处理时用周围的像素由外向内填补涂过的像素
 */
public class PaintMatMaskDrawView extends AbstractDrawView {
    /**
     * Pen diameter in view pixels; onTouchEvent converts it to a radius in bitmap pixels.
     */
    private int mPenSize = 30;
    //蒙版，图片坐标，true为涂过
    private boolean[] mMask;
    //显示涂过的地方
    private Bitmap mMaskBitmap;
    private Canvas mMaskCanvas;
    private final Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint();
    private float mLastX, mLastY;

    public PaintMatMaskDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(Color.RED);
        mMaskPaint.setAlpha(128);
    }

    public int getPenSize() {
        return mPenSize;
    }

    public void setPenSize(int penSize) {
        mPenSize = penSize;
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE showType, POSITION position) {
        super.setBackgroundBitmap(bitmap, showType, position);
        clearShowMat();
    }

    //清除涂抹
    public void clearShowMat() {
        mMask = null;
        mMaskBitmap = null;
        if (mBackgroundBitmap != null) {
            // The mask follows the bitmap's size and is indexed y * width + x, the same order
            // getPixels uses; a 1000x500 bitmap gives 500000 flags.
            mMask = new boolean[mBackgroundBitmap.getWidth() * mBackgroundBitmap.getHeight()];
            mMaskBitmap = Bitmap.createBitmap(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            mMaskCanvas = new Canvas(mMaskBitmap);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mMask is non-null only while a background exists, so the bitmap can be used below
        // without a null check.
        if (mMask == null || mBitmapRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // One view pixel equals scale bitmap pixels. A 1000-wide bitmap in a 400-wide rect gives
        // 2.5, so a touch at view x 100 with the rect's left at 0 maps to bitmap x 250, and the
        // default pen of 30 becomes a radius of 37.5.
        float scale = mBackgroundBitmap.getWidth() / mBitmapRect.width();
        float x = (event.getX() - mBitmapRect.left) * scale;
        float y = (event.getY() - mBitmapRect.top) * scale;
        float r = Math.max(1, mPenSize * scale / 2);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = x;
            mLastY = y;
        }
        //沿笔迹每隔半个半径画一个圆
        int steps = Math.max(1, (int) (Math.hypot(x - mLastX, y - mLastY) * 2 / r));
        for (int i = 0; i <= steps; i++) {
            paintCircle(mLastX + (x - mLastX) * i / steps, mLastY + (y - mLastY) * i / steps, r);
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private void paintCircle(float cx, float cy, float r) {
        int w = mBackgroundBitmap.getWidth(), h = mBackgroundBitmap.getHeight();
        // The bounds are clamped to the bitmap, so strokes past the edge mark only pixels inside
        // it; the squared-distance test makes the stamp a filled disc.
        for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(h - 1, (int) (cy + r)); y++) {
            for (int x = Math.max(0, (int) (cx - r)); x <= Math.min(w - 1, (int) (cx + r)); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                    mMask[y * w + x] = true;
                }
            }
        }
        // mPenPaint keeps the default opaque colour, and only its alpha matters in the ALPHA_8
        // mask bitmap.
        mMaskCanvas.drawCircle(cx, cy, r, mPenPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaskBitmap != null) {
            // The alpha-only mask takes its colour from mMaskPaint, red at half opacity, and is
            // scaled into the same rect as the image.
            canvas.drawBitmap(mMaskBitmap, null, mBitmapRect, mMaskPaint);
        }
    }

    //去掉涂过的地方并显示结果
    public void pressDealMat() {
        if (mMask == null) {
            return;
        }
        // The same invariant holds here: a non-null mMask means a background bitmap exists.
        int w = mBackgroundBitmap.getWidth(), h = mBackgroundBitmap.getHeight();
        int[] pixels = new int[w * h];
        mBackgroundBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        fillFromSurroundings(pixels, mMask, w, h);
        // Setting the result as the background also clears the mask, through the override above.
        setBackgroundBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888),
                SHOW_TYPE.SCALE, POSITION.CENTER_CENTER);
    }

    //由外向内，每轮把挨着已知像素的涂抹像素设为周围已知像素的平均值
    private static void fillFromSurroundings(int[] pixels, boolean[] unknown, int w, int h) {
        int n = 0;
        for (boolean u : unknown) {
            n += u ? 1 : 0;
        }
        int[] todo = new int[n], filled = new int[n];
        n = 0;
        for (int i = 0; i < unknown.length; i++) {
            if (unknown[i]) {
                todo[n++] = i;
            }
        }
        while (n > 0) {
            int left = 0, done = 0;
            for (int k = 0; k < n; k++) {
                int i = todo[k], x = i % w, y = i / w, a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int ny = Math.max(0, y - 1); ny <= Math.min(h - 1, y + 1); ny++) {
                    for (int nx = Math.max(0, x - 1); nx <= Math.min(w - 1, x + 1); nx++) {
                        if (!unknown[ny * w + nx]) {
                            int c = pixels[ny * w + nx];
                            // c >>> 24 keeps the alpha unsigned; the other channels are masked to
                            // 0-255, and integer division floors each average.
                            a += c >>> 24;
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            count++;
                        }
                    }
                }
                if (count > 0) {
                    pixels[i] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                    filled[done++] = i;
                } else {
                    todo[left++] = i;
                }
            }
            // A round with no progress means the remaining pixels have no known pixel around them,
            // as when the whole image is painted; they keep their original colours.
            if (done == 0) {
                break;
            }
            for (int k = 0; k < done; k++) {
                unknown[filled[k]] = false;
            }
            n = left;
        }
    }

    //把当前图片存到dir
    public boolean pressSaveMat(String dir) {
        if (mBackgroundBitmap == null) {
            return false;
        }
        // The name is the app tag plus a millisecond timestamp, so two saves in the same
        // millisecond write the same file.
        String name = AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + ".png";
        if (!BitmapUtil.zoomImageSave(mBackgroundBitmap, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), dir, name)) {
            return false;
        }
        // Only a successful write is passed to the media scanner, using the same path that was
        // written.
        ImageUtils.fileScan(getContext(), dir + File.separator + name);
        return true;
    }

    //蒙版（涂过为白，其余为黑）缩放到width x height存到dir，返回路径
    public String pressAIRepaintDealMat(String dir, double width, double height) {
        if (mMask == null) {
            return null;
        }
        int[] pixels = new int[mMask.length];
        for (int i = 0; i < mMask.length; i++) {
            // The mask is built in bitmap coordinates, before any scaling.
            pixels[i] = mMask[i] ? Color.WHITE : Color.BLACK;
        }
        Bitmap mask = Bitmap.createBitmap(pixels, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Always writes temp_mask.png, which replaces the previous mask in dir. Scaling uses
        // filtering, so edges can get grey values between white and black.
        return BitmapUtil.zoomImageSave(mask, width, height, dir, "temp_mask.png") ? dir + File.separator + "temp_mask.png" : null;
    }
}
