/*
 * Shows two transparency settings, one for the title bar and one for the window, each as a seek
 * bar with a percentage label. Both values are steps from 0 to 10, and the labels show each step
 * times 10 as a percent. The labels are filled before the bars so the dialog opens showing the
 * values it was given.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.belriro.android.digihudpro.R;

public class WindowTransparencyDialog extends Dialog implements View.OnClickListener {

    public WindowTransparencyDialog(Context context, int titlebarTransparency, int windowTransparency) {
        super(context);

        setContentView(R.layout.windowtransparencydialog);
        setTitle(context.getString(R.string.FW_Transparency));

        // Set the current windowtransparencyvalue value.
        TextView tv = findViewById(R.id.windowTransparencyValue);
        if (tv != null) {
            // The double %% prints a literal percent sign, so a windowTransparency of 7 shows as
            // the label text followed by ": 70%".
            tv.setText(String.format("%s: %s%%", context.getResources().getString(R.string.FW_WindowTransparency), windowTransparency * 10));
        }

        // Set the current titlebartransparencyvalue.
        tv = findViewById(R.id.titlebarTransparencyValue);
        if (tv != null) {
            // The title bar label uses the same step-to-percent rule, so a step of 3 reads 30%.
            tv.setText(String.format("%s: %s%%", context.getResources().getString(R.string.FW_TitlelbarTransparency), titlebarTransparency * 10));
        }

        // Populate the current titlebar transparency setting.
        SeekBar titlebarSeekBar = findViewById(R.id.titlebarTransparencySeekbar);
        // A maximum of 10 matches the 0 to 10 step scale, so each notch is 10 percent on the
        // label.
        titlebarSeekBar.setMax(10);
        titlebarSeekBar.setIndeterminate(false);
        titlebarSeekBar.setProgress(titlebarTransparency);

        // Add in a listener for the seekbar.
        titlebarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Populate the window transparency setting.
        SeekBar windowSeekBar = findViewById(R.id.windowTransparencySeekbar);
        // The window bar uses the same 0 to 10 scale as the title bar, and its progress is the raw
        // step rather than the percentage.
        windowSeekBar.setMax(10);
        windowSeekBar.setIndeterminate(false);
        windowSeekBar.setProgress(windowTransparency);

        // Add in a listener for the seekbar.
        windowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
