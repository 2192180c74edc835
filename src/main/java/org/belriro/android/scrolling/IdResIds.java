package org.belriro.android.scrolling;

/**
 * A plain, non-final id value. It must equal the app's view resource id.
 */
public abstract class IdResIds
{
	// View id resource
	public static int id = 2131296546;   
}
