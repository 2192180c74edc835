/*
 * Shows a dialog with two seek bars that set the transparency of the floating window's title bar
 * and of the window itself. onCreate restores the saved preferences and passes the two stored
 * indexes in. Moving a bar updates its label and the matching Preferences field at once. The close
 * button saves the preferences, finishes this activity and shows the floating window again.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.dialog.WindowTransparencyDialog;
import org.belriro.android.digihudpro.helpers.Preferences;

import wei.mark.standout.StandOutWindow;

public class FloatingWindowTransparencyActivity extends BaseAppCompatActivity {
    @SuppressLint("SetTextI18n")
    private void openWindowTransparencyDialog(int titlebarTransparencyIndex, int windowTransparencyIndex) {
        WindowTransparencyDialog d = new WindowTransparencyDialog(this, titlebarTransparencyIndex, windowTransparencyIndex);

        // Set values for titlebar transparency seekbar
        SeekBar titlebarTransparencySeekbar = (SeekBar) d.findViewById(R.id.titlebarTransparencySeekbar);
        final TextView titlebarTransparencyValueTextView = d.findViewById(R.id.titlebarTransparencyValue);
        if (titlebarTransparencyValueTextView != null)
            titlebarTransparencyValueTextView.setText(getResources().getString(R.string.FW_TitlelbarTransparency) + ": " + (titlebarTransparencyIndex * 10) + "%");

        // Set values for window transparency seekbar
        SeekBar windowTransparencySeekbar = (SeekBar) d.findViewById(R.id.windowTransparencySeekbar);
        final TextView windowTransparencyValueTextView = d.findViewById(R.id.windowTransparencyValue);
        if (windowTransparencyValueTextView != null)
            windowTransparencyValueTextView.setText(getResources().getString(R.string.FW_WindowTransparency) + ": " + (windowTransparencyIndex * 10) + "%");

        // Stop dismiss dialog when clicking the back button
        d.setCancelable(false);

        // Set event listener for seekbars & update respective textviews
        SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener(){
        // One listener serves both bars and tells them apart by view id.
        @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Only react to changes made by the user
                if (fromUser)
                {
                    // The preference is written only when the bar's label view exists, so a
                    // missing label also leaves that index unchanged.
                    if (seekBar.getId() == R.id.titlebarTransparencySeekbar) {
                        if (titlebarTransparencyValueTextView != null) {
                            titlebarTransparencyValueTextView.setText(getResources().getString(R.string.FW_TitlelbarTransparency) + ": " + (progressValue * 10) + "%");
                            Preferences.TitleBarTransparencyIndex = progressValue;
                        }
                    }
                    if (seekBar.getId() == R.id.windowTransparencySeekbar) {
                        if (windowTransparencyValueTextView != null) {
                            windowTransparencyValueTextView.setText(getResources().getString(R.string.FW_WindowTransparency) + ": " + (progressValue * 10) + "%");
                            Preferences.WindowTransparencyIndex = progressValue;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Method do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Method do nothing
            }
        };

        // Set listeners for seekbars
        titlebarTransparencySeekbar.setOnSeekBarChangeListener(seekbarListener);
        windowTransparencySeekbar.setOnSeekBarChangeListener(seekbarListener);

        Button button = (Button) d.findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish keeps the dialog from outliving the activity's window,
                // and saving first stores the new indexes before the floating window is shown
                // again.
                d.dismiss();
                Preferences.Save(FloatingWindowTransparencyActivity.this);
                finish();
                StandOutWindow.show(FloatingWindowTransparencyActivity.this, FloatingWindow.class);
            }
        });
        d.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restoring first makes the dialog start from the saved indexes rather than whatever is in
        // memory.
        Preferences.Restore(this);
        openWindowTransparencyDialog(Preferences.TitleBarTransparencyIndex, Preferences.WindowTransparencyIndex);
    }
}
