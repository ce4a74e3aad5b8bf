package com.obvizo.musclematics.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one modal progress dialog at a time. The caller dismisses it through m_Dialog.
 */
public class ProgressController {
    private static ProgressController instance;

    /**
     * The dialog shown last; null until showProgress is called.
     */
    public Dialog m_Dialog;

    private ProgressController() {
    }

    public static synchronized ProgressController getInstance() {
        if (instance == null) {
            instance = new ProgressController();
        }
        return instance;
    }

    /**
     * Dismisses a dialog that is still showing, then shows a new non-cancelable one with the
     * message.
     */
    public void showProgress(Context context, String message) {
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        m_Dialog = dialog;
    }
}
