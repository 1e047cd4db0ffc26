/*
 * Creates, shows and returns a dialog in the BaseDialog style holding the given view, placed with
 * the given gravity when the dialog has a window.
 */
package com.oblefen.weather.ui.weather.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.oblefen.weather.R;

/**
 * Shows a view in a dialog that only its own buttons can close.
 */
public class DialogUtils {

    public static Dialog showDialog(Activity activity, View contentView, int gravity) {
        Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        dialog.setContentView(contentView);
        // Neither the back key nor a touch outside closes the dialog, so the caller must keep the
        // returned dialog and dismiss it itself.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
        dialog.show();
        return dialog;
    }
}
