/*
 * Lets the user edit a litespeed value as three decimal digits shown in the user's speed unit,
 * together with an on/off toggle. The constructor multiplies the incoming value by the conversion
 * factor, splits the result into hundreds, tens and units, and loads one picker per digit.
 * GetLitespeed reverses this by rebuilding the number from the pickers and dividing it by the same
 * factor, so it returns a value in the units the constructor received.
 */
package org.belriro.android.digihudpro.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import java.util.Objects;

import org.belriro.android.digihudpro.R;
import org.belriro.android.scrolling.NumberPicker;

public class LitespeedDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so the read-back divides by exactly the factor the constructor multiplied by.
     */
    final private float mconversionFactor;
    final private NumberPicker np1;
    final private NumberPicker np2;
    final private NumberPicker np3;

    @SuppressLint("NonConstantResourceId")
    public LitespeedDialog(Context context, float currentLitespeed, int mConversionFactorStringID, float mConversionFactor, boolean currentLitespeedEnabled) {
        super(context);

        setContentView(R.layout.litespeeddialog);

        mconversionFactor = mConversionFactor;

        // Calaculate the current litespeed value and store it in newValue.
        int newValue = (int) (currentLitespeed * mConversionFactor);

        int hundreds;
        int tens;
        int units;

        // For 257 this gives hundreds 2, tens (257 - 200) / 10 = 5, and units 7 from the modulo
        // below; for 42 it gives 0, 4 and 2. A value of 1000 or more gives a hundreds digit above
        // 9.
        if (newValue >= 100) {
            hundreds = newValue / 100;
            tens = (newValue - (hundreds * 100)) / 10;
        } else {
            hundreds = 0;
            tens = newValue / 10;
        }

        units = newValue % 10;

        String currentSpeedUnitString;

        // The unit label is chosen by comparing resource IDs; any ID other than kph or kts falls
        // back to mph.
        if(mConversionFactorStringID == R.string.kph){
            currentSpeedUnitString = context.getString(R.string.kphSpeedUnit);
        } else if(mConversionFactorStringID == R.string.kts){
            currentSpeedUnitString = context.getString(R.string.ktsSpeedUnit);
        } else {
            currentSpeedUnitString = context.getString(R.string.mphSpeedUnit);
        }

        setTitle(context.getString(R.string.litespeedDialogTitle) + " (" + currentSpeedUnitString + ")");

        np1 = findViewById(R.id.numberPicker1);
        // Each picker holds one decimal digit, 0 to 9, so together they span 0 to 999.
        np1.setMaxValue(9);
        np1.setMinValue(0);
        np1.setFocusable(true);
        np1.setFocusableInTouchMode(true);
        np1.setValue(hundreds);

        np2 = findViewById(R.id.numberPicker2);
        np2.setMaxValue(9);
        np2.setMinValue(0);
        np2.setFocusable(true);
        np2.setFocusableInTouchMode(true);
        np2.setValue(tens);

        np3 = findViewById(R.id.numberPicker3);
        np3.setMaxValue(9);
        np3.setMinValue(0);
        np3.setFocusable(true);
        np3.setFocusableInTouchMode(true);
        np3.setValue(units);

        WindowManager.LayoutParams lp;

        // Set the dialog dim amount to 0.
        Window window = getWindow();
        Objects.requireNonNull(window);
        lp = window.getAttributes();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);

        ToggleButton tb = findViewById(R.id.litespeedEnabledButton);
        tb.setChecked(currentLitespeedEnabled);
    }

    private float GetNewLitespeedValue() {

        // Pickers showing 2, 5 and 7 give 257.
        int i = (np1.getValue() * 100) + (np2.getValue() * 10) + np3.getValue();

        // Float division, so 257 / 3.6 gives about 71.39. A factor of 0 yields Infinity, or NaN
        // when all three digits are 0.
        return (i / mconversionFactor);
    }

    public float GetLitespeed() {
        return GetNewLitespeedValue();
    }

    @Override
    public void onClick(View v) {

    }
}
