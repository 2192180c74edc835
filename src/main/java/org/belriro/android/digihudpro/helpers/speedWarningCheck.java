package org.belriro.android.digihudpro.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Checks one speed reading once, in the constructor. The getters only report that result, and they
 * return defaults when nothing matched.
 */
public class speedWarningCheck
{
	public enum soundType {SILENT, SINGLE, CONTINUOUS}	
	public enum speedMode {UNDERSPEED, OVERSPEED}

	private float mActiveWarningSpeed;
	private soundType mSoundWarningType = soundType.SILENT;
	private boolean mSoundActive;
	private speedMode mWarningSpeedMode = speedMode.OVERSPEED;
	private int mWarningId;
	private int mWarningFilterColor;
	private boolean mWarningTriggered = false;
	
	/**
	 * Checks the given speed against all configured speed warnings and records the triggered one.
	 * An overspeed match is checked after an underspeed match and replaces it.
	 * Malformed entries stop the check and keep the values gathered so far.
	 */	
	
	public speedWarningCheck(ArrayList<HashMap<String, String>> speedWarningArray, float currentSpeed)
	{		
		// A missing key or a bad number in any entry reached ends both loops. For example, a bad
		// entry met in the underspeed scan means no overspeed entry is checked.
		try
		{    
			// Underspeed warnings: the first entry whose speed is not below the current speed.
			for (HashMap<String,String> warning : speedWarningArray)			
			{
				// A missing "overspeed" key never matches. The limit is inclusive: a limit of 30
				// matches a speed of exactly 30.
				if (Objects.equals(warning.get("overspeed"), "0") && currentSpeed <= Float.parseFloat(Objects.requireNonNull(warning.get("speed"))))
				{
					mWarningId = Integer.parseInt(Objects.requireNonNull(warning.get("speedWarningId")));
					
				    // This is set before the remaining fields are parsed, so a later parse failure
				    // still reports a trigger with only some fields filled.
				    mWarningTriggered = true;
					mActiveWarningSpeed = Float.parseFloat(Objects.requireNonNull(warning.get("speed")));
					mWarningFilterColor = Integer.parseInt(Objects.requireNonNull(warning.get("warningColour")));
					// soundOn 1 gives SINGLE. Any other value, 0 included, gives CONTINUOUS, so
					// check isSoundActive before using the type.
					mSoundWarningType = Integer.parseInt(Objects.requireNonNull(warning.get("soundOn"))) == 1 ? soundType.SINGLE : soundType.CONTINUOUS;
					mSoundActive = Integer.parseInt(Objects.requireNonNull(warning.get("soundOn"))) > 0;
					mWarningSpeedMode = speedMode.UNDERSPEED;
					break;
				}
			}
					    
			// Overspeed warnings: the first entry whose speed is exceeded by the current speed.
			for (HashMap<String,String> warning : speedWarningArray)
			{
				// The limit is strict here: a speed exactly at an overspeed limit does not trigger
				// it.
				if (Objects.equals(warning.get("overspeed"), "1") && currentSpeed > Float.parseFloat(Objects.requireNonNull(warning.get("speed"))))
				{
					mWarningId = Integer.parseInt(Objects.requireNonNull(warning.get("speedWarningId")));
					
				    mWarningTriggered = true;
					mActiveWarningSpeed = Float.parseFloat(Objects.requireNonNull(warning.get("speed")));
					mWarningFilterColor = Integer.parseInt(Objects.requireNonNull(warning.get("warningColour")));
					mSoundWarningType = Integer.parseInt(Objects.requireNonNull(warning.get("soundOn"))) == 1 ? soundType.SINGLE : soundType.CONTINUOUS;
					mSoundActive = Integer.parseInt(Objects.requireNonNull(warning.get("soundOn"))) > 0 ? true : false;
					mWarningSpeedMode = speedMode.OVERSPEED;
					break;
				}
			}

		} 
		catch (Exception e)
		{}			
	}
	
	
	public boolean warningTriggered()
	{
		return mWarningTriggered;
	}
	
	public int warningId()
	{
		return mWarningId;
	}
	
	public int warningFilterColor()
	{
		return mWarningFilterColor;
	}
	
	public boolean isSoundActive()
	{
		return mSoundActive;
	}
	
	public soundType getSoundType()
	{
		return mSoundWarningType;
	}

	public speedMode speedMode()
	{
		return mWarningSpeedMode;
	}
	
	public float activeWarningSpeed()
	{
		return mActiveWarningSpeed;
	}
}
