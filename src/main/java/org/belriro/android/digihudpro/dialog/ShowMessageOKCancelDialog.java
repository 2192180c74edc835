/*
 * Keeps only the builder; the AlertDialog itself is made when show runs.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.belriro.android.digihudpro.R;

/**
 * A message with OK, which runs the given listener, and Cancel, which only closes it.
 */
public class ShowMessageOKCancelDialog {

    private final AlertDialog.Builder builder;

    public ShowMessageOKCancelDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    }

    public void show() {
        // Builder.show creates a new dialog on each call, so calling show twice shows two dialogs.
        builder.show();
    }
}
