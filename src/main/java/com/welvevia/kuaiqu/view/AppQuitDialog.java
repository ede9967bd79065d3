/*
 * Wraps AlertDialog.Builder in a chained Builder for a dialog with a title, a message, a negative
 * back button and a positive confirm button. createQuitDialog builds the dialog but does not show
 * it.
 */
package com.welvevia.kuaiqu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框：标题、内容、返回按钮和确定按钮
 */
public class AppQuitDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            // With setCancelable(false), the back key and outside touches do not close the dialog,
            // so without a button only code can dismiss it.
            builder = new AlertDialog.Builder(context).setCancelable(false);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Dialog createQuitDialog() {
            return builder.create();
        }
    }
}
