/*
 * Shows sign-in messages on the main thread whatever thread calls in. Dialogs go through a Handler
 * on the main looper, and toasts through the activity's runOnUiThread. The open dialog is kept in
 * a static field, so each new one replaces the previous.
 */
package com.dorrotec.suzhou.usercenter.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Messages for the third-party sign-in callbacks, which may arrive off the main thread.
 */
public class Util {

    private static Dialog dialog;

    /** Shows msg under title in a dialog with an OK button; dismissDialog closes it. */
    public static void showResultDialog(final Context context, final String msg, final String title) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Closing the previous dialog first keeps at most one on screen.
                dismissDialog();
                dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setNegativeButton("知道了", null).show();
            }
        };
        // On the main thread the dialog shows at once. From another thread it is posted and
        // appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog had already closed, so no finished dialog is
        // kept.
        dialog = null;
    }
}
