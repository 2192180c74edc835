package org.belriro.android.scrolling;

/**
 * A plain, non-final id value. It must equal the app's drawable resource id.
 */
public abstract class DrawableResIds
{
	// Drawable resource id
	public static int id = 2131231004;   
}
