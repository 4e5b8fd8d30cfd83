package com.dorrotec.suzhou.activity.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog at a time; show replaces any dialog still open.
 */
public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    /**
     * Closes any previous dialog first, so only one static reference is ever held.
     */
    public static void show(Context context, String title, String message) {
        dismiss();
        // Indeterminate and not cancelable: Back does not close it, only dismiss does.
        dialog = ProgressDialog.show(context, title, message, true, false);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with the activity
                }
            }
            // Cleared even when it was not showing, so a second dismiss does nothing.
            dialog = null;
        }
    }
}
