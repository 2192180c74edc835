/*
 * Shows a dialog that previews a brightness value on a seek bar without dimming what lies behind
 * it. The constructor inflates the layout, sets the title, adjusts the window attributes and then
 * loads the seek bar. The bar runs from 0 to 100, so the brightness is expected as a fraction and
 * is scaled by 100.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.Objects;

import org.belriro.android.digihudpro.R;

public class BrightnessDialog extends Dialog implements View.OnClickListener {

    public BrightnessDialog(Context context, float brightness) {
        super(context);

        setContentView(R.layout.brightnessdialog);
        setTitle(R.string.brightnessDialogTitle);

        WindowManager.LayoutParams lp;

        // Set the dialog dim amount to 0.
        Window window = getWindow();
        // Throws NullPointerException here if the dialog has no window, before any attribute is
        // read.
        Objects.requireNonNull(window);
        lp = window.getAttributes();
        lp.dimAmount = 0f;
        // A dim amount of 0 leaves the screen behind fully visible, and a button brightness of 0
        // asks for the hardware button backlight to be off while the dialog has focus.
        lp.buttonBrightness = 0f;
        getWindow().setAttributes(lp);

        // Populate the current brightness setting.
        SeekBar seekBar = (SeekBar) findViewById(R.id.brightnessSeekbar);
        seekBar.setMax(100);
        seekBar.setIndeterminate(false);
        // For example, 0.456f times 100 is 45.6, which the cast truncates to 45; anything above
        // 1.0 gives a progress past 100, which the bar clamps to its maximum.
        seekBar.setProgress((int)(brightness * 100));

        // Add in a listener for the seekbar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });


    }

    @Override
    public void onClick(View v) {

    }
}
