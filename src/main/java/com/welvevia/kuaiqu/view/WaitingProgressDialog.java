/*
 * Builds a spinning, indeterminate progress dialog with the given message, without showing it.
 */
package com.welvevia.kuaiqu.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框：转圈和一句提示
 */
public class WaitingProgressDialog {

    public static Dialog createWaitingProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        // Back presses cannot close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
