/*
 * Shows a speed offset as a percentage label and a seek bar that holds offsets from -20 to +20.
 * The bar has no negative range, so the constructor shifts the offset by 20 to fit it into 0 to
 * 40.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.belriro.android.digihudpro.R;

public class SpeedOffsetDialog extends Dialog implements View.OnClickListener {

    public SpeedOffsetDialog(Context context, float offset) {
        super(context);

        setContentView(R.layout.speedoffsetdialog);
        setTitle(context.getString(R.string.speedOffsetMenuTitle));

        // Set the current offset value.
        TextView tv = findViewById(R.id.offsetSpeed);

        if (tv != null) {
            // Math.round gives the nearest whole number, so 4.6 is shown as "5%" and -5.6 as
            // "-6%".
            tv.setText(String.format("%s%%", Math.round(offset)));
        }

        // Populate the current offset setting.
        SeekBar seekBar = findViewById(R.id.offsetSeekbar);
        seekBar.setMax(40);
        seekBar.setIndeterminate(false);
        // The cast truncates toward zero, so -5.6 becomes -5 and progress 15, while the label
        // above shows -6; an offset of 0 sits at the bar's midpoint of 20.
        seekBar.setProgress(((int) offset)+20);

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
