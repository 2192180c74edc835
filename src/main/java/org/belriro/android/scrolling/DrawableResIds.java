/*
 * Exposes one drawable resource id through a public, non-final static field.
 */
package org.belriro.android.scrolling;

import org.belriro.android.digihudpro.R;

public abstract class DrawableResIds
{
	// Drawable resource id
	public static int id = R.drawable.np_numberpicker_selection_divider;   
}
