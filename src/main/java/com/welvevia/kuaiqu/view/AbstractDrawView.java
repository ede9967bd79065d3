/*
 * Base view that draws a background bitmap fitted and centred in the view, then every rectangle in
 * mDrawTools on top with one shared red paint. mBitmapRect records where the bitmap lands. It is
 * recomputed when the bitmap, the explicit size or the real view size changes, and subclasses use
 * it to map between view and bitmap coordinates. Touches are handled only once a DrawTool is set:
 * each press starts a new box, and every later event moves that box's end point.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvevia.kuaiqu.view.drawtool.DrawTool;

import java.util.ArrayList;

/**
 * 显示一张缩放居中的背景图，用户用画框工具在上面画的框保存在mDrawTools里（视图坐标）
 */
public abstract class AbstractDrawView extends View {

    public enum SHOW_TYPE { SCALE }

    public enum POSITION { CENTER_CENTER }

    protected Bitmap mBackgroundBitmap;
    //背景图在视图中的位置
    protected final RectF mBitmapRect = new RectF();
    /**
     * Explicit size from setViewWidthHeight; while it is 0 or less, layoutBitmap uses the measured
     * width and height instead.
     */
    protected int mViewWidth, mViewHeight;
    protected DrawTool mDrawTool;
    protected final ArrayList<DrawTool> mDrawTools = new ArrayList<>();
    protected final Paint mToolPaint = new Paint();

    public AbstractDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolPaint.setColor(Color.RED);
        mToolPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewWidthHeight(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        layoutBitmap();
        invalidate();
    }

    /**
     * showType and position are stored nowhere; layoutBitmap always fits and centres the bitmap.
     */
    public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE showType, POSITION position) {
        mBackgroundBitmap = bitmap;
        layoutBitmap();
        invalidate();
    }

    //按比例缩放到视图里并居中
    protected void layoutBitmap() {
        if (mBackgroundBitmap == null) {
            mBitmapRect.setEmpty();
            return;
        }
        float bw = mBackgroundBitmap.getWidth(), bh = mBackgroundBitmap.getHeight();
        float w = mViewWidth > 0 ? mViewWidth : getWidth();
        float h = mViewHeight > 0 ? mViewHeight : getHeight();
        // Before any size is known, the rect is the bitmap's own size at the origin.
        if (w <= 0 || h <= 0) {
            mBitmapRect.set(0, 0, bw, bh);
            return;
        }
        // The smaller ratio keeps the whole image visible. A 1000x500 bitmap in a 400x400 view
        // gives min(0.4, 0.8) = 0.4, which places a 400x200 rect from (0,100) to (400,300).
        float scale = Math.min(w / bw, h / bh);
        mBitmapRect.set((w - bw * scale) / 2, (h - bh * scale) / 2, (w + bw * scale) / 2, (h + bh * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutBitmap();
    }

    //背景图在视图中的位置，把框换成图片坐标用
    public RectF getBitmapRect() {
        return mBitmapRect;
    }

    public void setDrawTool(DrawTool drawTool) {
        mDrawTool = drawTool;
    }

    public void setDrawToolAlpha(int alpha) {
        mToolPaint.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawTool == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // mDrawTool only switches drawing on; each press adds a new DrawTool, so earlier boxes
            // are kept, not replaced.
            DrawTool tool = new DrawTool();
            tool.startX = event.getX();
            tool.startY = event.getY();
            mDrawTools.add(tool);
        }
        // The newest box is updated on every event, DOWN included, so a tap leaves a box of zero
        // size.
        if (!mDrawTools.isEmpty()) {
            DrawTool tool = mDrawTools.get(mDrawTools.size() - 1);
            tool.endX = event.getX();
            tool.endY = event.getY();
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackgroundBitmap != null) {
            // A null source rect draws the whole bitmap scaled into mBitmapRect.
            canvas.drawBitmap(mBackgroundBitmap, null, mBitmapRect, null);
        }
        for (DrawTool tool : mDrawTools) {
            tool.draw(canvas, mToolPaint);
        }
    }
}
