/*
 * Parses a stored name into one of three screen modes, returning FULL on any failure.
 */
package org.belriro.android.digihudpro.helpers;

public enum screen 
{		
	FULL, 
	LITE,
	MAP;

	public static screen toMyEnum(String myEnumString) {
	    try {
	        return valueOf(myEnumString);
	    } catch (Exception e) {
	        // For error cases
	        return FULL;
	    }
	}
	
}
