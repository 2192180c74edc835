/*
 * Subclasses the platform NumberPicker without changing it; the three constructors pass through so
 * it can be made in code or inflated from layouts.
 */
package org.belriro.android.scrolling;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The digit picker of the app's dialogs.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
