package org.belriro.android.scrolling;

/**
 * A plain, non-final id value. It must equal the app's layout resource id.
 */
public abstract class LayoutResIds
{
	// Layout resource id
	public static int id = 2131492924;   
}
