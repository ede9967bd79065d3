/*
 * Holds two corner points of a box in view coordinates and draws the box with the caller's Paint.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画在图片上的一个矩形框，坐标是视图坐标
 */
public class DrawTool {
    public float startX, startY, endX, endY;

    public void draw(Canvas canvas, Paint paint) {
        // min and max put the corners in order, so a drag toward the upper left still draws the
        // right box.
        canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY), paint);
    }
}
