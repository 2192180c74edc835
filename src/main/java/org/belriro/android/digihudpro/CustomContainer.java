/*
 * LinearLayout that, when Preferences.HUDMode is on, draws its children flipped top to bottom and
 * mirrors incoming touch positions to match. Taps therefore reach the child shown at that spot.
 * Both overrides read the flag on every call, so toggling it takes effect on the next draw or
 * touch.
 */
package org.belriro.android.digihudpro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import org.belriro.android.digihudpro.helpers.Preferences;

public class CustomContainer extends LinearLayout {
    public CustomContainer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public CustomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CustomContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        canvas.save();
        if (Preferences.HUDMode) {
            // The x scale is 1, so only the y pivot matters: half the height swaps top and bottom
            // in place.
            canvas.scale(1, -1, this.getWidth(), this.getHeight() / 2.0f);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Preferences.HUDMode) {
            // Mirrors y in the event itself, e.g. height 800 and y 100 become 700, so the flipped
            // layout hit-tests where the finger is.
            ev.setLocation(ev.getX(), this.getHeight() - ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }
}
