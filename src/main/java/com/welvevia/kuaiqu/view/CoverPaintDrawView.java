/*
 * Adds undo, redo and clear to the box-drawing layer. Undo moves the newest box from mDrawTools to
 * mUndoneTools and redo moves it back. addDefaultCropVideoDrawTool places a centred box over the
 * bitmap.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvevia.kuaiqu.view.drawtool.DrawTool;

import java.util.ArrayList;

/**
 * 盖在视频上的画框层，可撤销、恢复、清除
 */
public class CoverPaintDrawView extends AbstractDrawView {
    private final ArrayList<DrawTool> mUndoneTools = new ArrayList<>();

    public CoverPaintDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDrawTool() {
        mDrawTools.clear();
        mUndoneTools.clear();
        invalidate();
    }

    //true 撤销最后一个框, false 恢复最后撤销的框
    public void setRebackDraw(boolean back) {
        // Both directions take from the end of one list and add to the end of the other, so undo
        // then redo brings boxes back in their original order. An empty source list does nothing.
        ArrayList<DrawTool> from = back ? mDrawTools : mUndoneTools;
        if (!from.isEmpty()) {
            (back ? mUndoneTools : mDrawTools).add(from.remove(from.size() - 1));
            invalidate();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show on the next redraw.
     */
    public ArrayList<DrawTool> getAllDrawToolsList() {
        return mDrawTools;
    }

    //默认框: 视频中间, 宽高各一半
    public void addDefaultCropVideoDrawTool() {
        DrawTool tool = new DrawTool();
        // Depends on the current mBitmapRect, so the bitmap must be laid out first. A 400x200 rect
        // at (0,100) gives a box from (100,150) to (300,250).
        tool.startX = mBitmapRect.left + mBitmapRect.width() / 4;
        tool.startY = mBitmapRect.top + mBitmapRect.height() / 4;
        tool.endX = mBitmapRect.right - mBitmapRect.width() / 4;
        tool.endY = mBitmapRect.bottom - mBitmapRect.height() / 4;
        mDrawTools.add(tool);
        invalidate();
    }
}
