/*
 * Returns a new DrawTool only for RECTANGLE and null for any other type, so callers must check the
 * result.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.content.Context;

public class DrawToolFactory {
    //矩形框
    public static final int RECTANGLE = 8;

    public static DrawTool createDrawTool(Context context, int type) {
        return type == RECTANGLE ? new DrawTool() : null;
    }
}
