/*
 * Dialog helpers; onCreate must be given an activity before show_dialog, which builds its dialog
 * on the stored one.
 */
package com.google.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewUtils {

    private static Activity mActivity = null;

    public static void onCreate(Activity activity) {
        mActivity = activity;
    }

    //按钮依次为 positive, negative, neutral; listener 为 null 时只关闭对话框
    public static void show_dialog(String title, String message, String[] buttons, DialogInterface.OnClickListener[] listeners) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message);
        // Buttons past the third are dropped, and listeners needs an entry for each shown button.
        // Example: two buttons give positive and negative only.
        for (int i = 0; i < buttons.length && i < 3; i++) {
            if (i == 0) {
                builder.setPositiveButton(buttons[i], listeners[i]);
            } else if (i == 1) {
                builder.setNegativeButton(buttons[i], listeners[i]);
            } else {
                builder.setNeutralButton(buttons[i], listeners[i]);
            }
        }
        builder.show();
    }

    public static ProgressDialog show_progress_dialog(Context context, String message, int style) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(style);
        // Not cancelable, so back or an outside tap cannot close it; the caller dismisses the
        // returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
