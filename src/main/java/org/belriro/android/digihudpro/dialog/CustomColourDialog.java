/*
 * Keeps the picked colour as HSV in mHsv, seeded from the starting colour. Touches on the hue bar
 * or on the saturation / brightness square write into mHsv, and refresh then redraws the square
 * for the new hue and updates the new-colour swatch; OK reads the result back through getColor.
 */
package org.belriro.android.digihudpro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.belriro.android.digihudpro.R;

/**
 * HSV colour picker: a hue bar and a saturation / brightness square, with the old and the new
 * colour side by side. OK hands the new colour to the listener.
 */
public class CustomColourDialog {

    public interface OnCustomColourListener {
        void onCancel(CustomColourDialog dialog);

        void onOk(CustomColourDialog dialog, int colour);
    }

    public final AlertDialog dialog;

    /**
     * Hue runs from 0 to 360, and saturation and brightness from 0 to 1; every touch handler and
     * getColor share this array.
     */
    private final float[] mHsv = new float[3];
    private final View mViewSatBri;
    private final View mNewColour;

    public CustomColourDialog(Context context, int colour, OnCustomColourListener listener) {
        Color.colorToHSV(colour, mHsv);

        final View view = LayoutInflater.from(context).inflate(R.layout.customcolour_dialog, null);
        final View viewHue = view.findViewById(R.id.customcolour_viewHue);
        mViewSatBri = view.findViewById(R.id.customcolour_viewSatBri);
        mNewColour = view.findViewById(R.id.customcolour_newColour);
        view.findViewById(R.id.customcolour_oldColour).setBackgroundColor(colour);

        // The hue runs from 360 at the top of the bar to 0 at the bottom.
        final int[] hues = new int[7];
        // Seven stops 60 degrees apart (360, 300, 240, 180, 120, 60, 0), so red sits at both ends
        // of the bar.
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        viewHue.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues));
        viewHue.setOnTouchListener((v, event) -> {
            // Example: a touch a quarter of the way down gives 360 × (1 − 0.25) = 270.
            mHsv[0] = 360f * (1f - fraction(event.getY(), v.getHeight()));
            refresh();
            return true;
        });

        // Saturation grows to the right and brightness to the top of the square.
        mViewSatBri.setOnTouchListener((v, event) -> {
            mHsv[1] = fraction(event.getX(), v.getWidth());
            mHsv[2] = 1f - fraction(event.getY(), v.getHeight());
            refresh();
            // The square keeps receiving the gesture except on ACTION_CANCEL.
            return event.getAction() != MotionEvent.ACTION_CANCEL;
        });
        refresh();

        // Both the Cancel button and a back or outside cancel call onCancel; OK reports the colour
        // as it is at that moment.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.customColourPickerTitle)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> listener.onOk(this, getColor()))
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    private static float fraction(float position, int size) {
        // Clamps to 0..1, so a drag past the edge keeps the end value; a view of size 0, before
        // layout, gives 0 instead of dividing by zero.
        return size <= 0 ? 0f : Math.max(0f, Math.min(1f, position / size));
    }

    private void refresh() {
        final int pureHue = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        // White to the pure hue from left to right gives saturation; the transparent-to-black
        // layer on top gives brightness.
        mViewSatBri.setBackground(new LayerDrawable(new Drawable[]{
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, pureHue}),
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.BLACK})}));
        mNewColour.setBackgroundColor(getColor());
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    /**
     * The picker edits text colours (the HUD digits and the warning colours); it has no screen
     * colour mode of its own.
     */
    public boolean isTextColour() {
        return true;
    }

    public void show() {
        dialog.show();
    }
}
