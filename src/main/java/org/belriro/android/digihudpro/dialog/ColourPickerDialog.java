/*
 * Shows a colour picker dialog from its layout, with one of two titles chosen by the constructor
 * flag.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.belriro.android.digihudpro.R;

public class ColourPickerDialog extends Dialog implements View.OnClickListener {

    public ColourPickerDialog(Context context, boolean setActionbarColour) {
        super(context);

        setContentView(R.layout.colourdialog);

        // True selects colourPickerDialogTitle and false selects colourPickerScreenDialogTitle;
        // the layout is the same for both.
        if (setActionbarColour){
            setTitle(R.string.colourPickerDialogTitle);
        } else {
            setTitle(R.string.colourPickerScreenDialogTitle);
        }

    }

    @Override
    public void onClick(View v) {

    }
}
