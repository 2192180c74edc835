package org.belriro.android.digihudpro;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.ImageView;
import listeners.ActivityCallback;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, ActivityCallback {

	/**
	 * Static, so every instance of this activity shares one bitmap.
	 */
	static Bitmap msat_inactive;
	private ImageView mHiv, mTiv, mUiv, mPinAdd, mImageReset, mImageLogging;
	private ImageView mATiv, mAUiv, mAHiv, mADiv, mADPiv, mAHthiv;
	private ImageView mVHiv, mVTiv, mVUiv, mVDiv, mVDPiv, mVHthiv;
	private ImageView mT100Kiv, mT10Kiv, mTKiv, mTHiv, mTTiv, mTUiv, mTDPiv, mTDiv, mTHthiv, mTRIPiv;
	private ImageView mOMilKiv, mO100Kiv, mO10Kiv, mOKiv, mOHiv, mOTiv, mOUiv;	
	private ImageView mSpeedUnitImage, mSky, mImageSat, mImageSpeedTouch, mImageSpeedWarning; 
	private ImageView mAlt10Kiv, mAltKiv, mAltHiv, mAltTiv, mAltUiv, mAltMinusiv, mAltLabel;
	private ImageView mSimpleCompassHiv, mSimpleCompassTiv, mSimpleCompassUiv;
	/**
	 * Compared with 1 to choose the night-auto icon; any other value means day.
	 */
	private 	int mDayState;

	Bitmap mAltLabelBitmapFT, mAltLabelBitmapM;
	Bitmap mBlank, mZero;
	Bitmap mDay, mDay_Auto, mNight, mNight_Auto;
	Bitmap mSpeedTouch_Locked, mSpeedTouch_Unlocked, mSpeedTouch_Unlocked_inactive;
	Bitmap mTRIP, mTRIP2, mTRIP3;
	Bitmap mVAVE, mVMAX;
	/**
	 * Only consulted when Preferences.SpeedTouchMode is on, to choose between the locked and
	 * unlocked icons.
	 */
	private boolean mSpeedTouchModeActive = false;
	
	private SoundHelper mSoundHelper;
		
	/**
	 * Looks up the dashboard's views and gives each one its starting image and tint. Every lookup
	 * is null-checked, so a layout can leave out any of these views. An exception part way through
	 * ends setup at that point, leaving the later views as the layout defined them.
	 */
	private void initImages() {
		try {		
			// get a pointer to the images etc			
			mPinAdd = (ImageView) findViewById(R.id.pinAdd);
			mSky = (ImageView) findViewById(R.id.sky);
			mSpeedUnitImage = (ImageView) findViewById(R.id.speedUnit);
			ImageView mFontIV = (ImageView) findViewById(R.id.font);
			mHiv = (ImageView) findViewById(R.id.imageHundred);
			mTiv = (ImageView) findViewById(R.id.imageTen);
			mUiv = (ImageView) findViewById(R.id.imageOne);
			mImageReset = (ImageView) findViewById(R.id.resetbutton);
			mImageLogging = (ImageView) findViewById(R.id.log);
			ImageView mDayNightIV = (ImageView) findViewById(R.id.daynight);
			mImageSpeedTouch = (ImageView) findViewById(R.id.speedtouch);

			// The bitmaps are read as they are at this moment, so mBlank and mZero need to be
			// loaded before this runs. Hundreds and tens start blank and ones starts at zero, so a
			// fresh display reads "0", not "000".
			if (mHiv != null) 
			{
				mHiv.setColorFilter(Preferences.FilterColour);
				mHiv.setImageBitmap(mBlank);
			}
			if (mTiv != null) 
			{
				mTiv.setColorFilter(Preferences.FilterColour);
				mTiv.setImageBitmap(mBlank);
			}			
			if (mUiv != null) 
			{
				mUiv.setColorFilter(Preferences.FilterColour);
				mUiv.setImageBitmap(mZero);
			}
			if (mPinAdd != null)
			{
				mPinAdd.setColorFilter(Preferences.FilterColour);
			}
			if (mSky != null)
			{
				mSky.setColorFilter(Preferences.FilterColour);
			}
			if (mSpeedUnitImage != null)
			{
				mSpeedUnitImage.setColorFilter(Preferences.FilterColour);;
			}
			if (mFontIV != null)
			{
				mFontIV.setColorFilter(Preferences.FilterColour);
			}
			if (mImageReset != null)
			{
				mImageReset.setColorFilter(Preferences.FilterColour);
			}
			if (mImageLogging != null)
			{
				// The logging icon is always red, whatever the filter colour is.
				mImageLogging.setColorFilter(Color.RED);  
			}
			if (mDayNightIV != null)
			{	
				// if we're showing day/night
				if (Preferences.ShowDayNightPref)
				{	
					// Only the strings "day" and "night" force a mode; any other value counts as
					// automatic. A null value throws here, so no view after this point gets set
					// up.
					if (Preferences.DayNightAuto.equals("day"))
						mDayNightIV.setImageBitmap(mDay);
					else if (Preferences.DayNightAuto.equals("night"))
						mDayNightIV.setImageBitmap(mNight);
					else
					{
						// Auto mode: the icon follows mDayState, where 1 shows the night-auto
						// image and any other value shows the day-auto image.
						if (mDayState == 1)
										mDayNightIV.setImageBitmap(mNight_Auto);
						else
										mDayNightIV.setImageBitmap(mDay_Auto);
					}
					mDayNightIV.setColorFilter(Preferences.FilterColour);
				}
				else 
					mDayNightIV.setVisibility(View.INVISIBLE);
			}
			
			// Speed Touch / Speed lock icon
			if (mImageSpeedTouch != null)
			{
				// if we want to show the speed touch icon
				if (Preferences.ShowSpeedlockPref) 
				{
					// if not in speed touch mode, show inactive
					if (Preferences.SpeedTouchMode == false)
									mImageSpeedTouch.setImageBitmap(mSpeedTouch_Unlocked_inactive);
					else 
					{
									// if we're in speed touch mode active
									if (mSpeedTouchModeActive == true) 
													mImageSpeedTouch.setImageBitmap(mSpeedTouch_Locked);									
									else				
													// unlocked but not active
													mImageSpeedTouch.setImageBitmap(mSpeedTouch_Unlocked);
					}
					mImageSpeedTouch.setColorFilter(Preferences.FilterColour);
				}
				else
					mImageSpeedTouch.setVisibility(View.INVISIBLE);
			}
			
			// This view isn't looked up in this method, so it is tinted only if it was assigned
			// before this call.
			if (mImageSpeedWarning != null)
			{
				mImageSpeedWarning.setColorFilter(Preferences.FilterColour);
			}
			
			//---------------------------------------------------------
			// Average Speed
			//---------------------------------------------------------
			mAHiv = (ImageView) findViewById(R.id.vAveHundred);
			mATiv = (ImageView) findViewById(R.id.vAveTen);
			mAUiv = (ImageView) findViewById(R.id.vAveOne);
			mADPiv = (ImageView) findViewById(R.id.vAveDecimal);
			mADiv = (ImageView) findViewById(R.id.vAveTenth);
			mAHthiv = (ImageView) findViewById(R.id.vAveHundredth);
			ImageView mAveLabelIV = (ImageView) findViewById(R.id.vAveLabel);

			if (mAHiv != null) 
			{
				mAHiv.setImageBitmap(mBlank);
				mAHiv.setColorFilter(Preferences.FilterColour);
			}
			if (mATiv != null) 
			{
				mATiv.setImageBitmap(mBlank);
				mATiv.setColorFilter(Preferences.FilterColour);
			}			
			// Average speed starts as "0.00": hundreds and tens blank, ones, tenths and hundredths
			// zero. The decimal point keeps its layout image and only gets tinted.
			if (mAUiv != null) 
			{
				mAUiv.setImageBitmap(mZero);
				mAUiv.setColorFilter(Preferences.FilterColour);
			}
			if (mADPiv != null)
			{
				mADPiv.setColorFilter(Preferences.FilterColour);
			};
			if (mADiv != null) 
			{
				mADiv.setImageBitmap(mZero);
				mADiv.setColorFilter(Preferences.FilterColour);
			}
			if (mAHthiv != null) 
			{
				mAHthiv.setImageBitmap(mZero);
				mAHthiv.setColorFilter(Preferences.FilterColour);
			}
			if (mAveLabelIV != null)
			{
				mAveLabelIV.setImageBitmap(mVAVE);
				mAveLabelIV.setColorFilter(Preferences.FilterColour);
			}
			
			
			//---------------------------------------------------------------
			// Maximum Speed
			//---------------------------------------------------------------
			mVHiv = (ImageView) findViewById(R.id.vMaxHundred);
			mVTiv = (ImageView) findViewById(R.id.vMaxTen);
			mVUiv = (ImageView) findViewById(R.id.vMaxOne);
			mVDPiv = (ImageView) findViewById(R.id.vMaxDecimal);
			mVDiv = (ImageView) findViewById(R.id.vMaxTenth);
			mVHthiv = (ImageView) findViewById(R.id.vMaxHundredth);
			ImageView mVMAXLabelIV = (ImageView) findViewById(R.id.vMaxLabel);
			
			if (mVHiv != null) 
			{
				mVHiv.setImageBitmap(mBlank);
				mVHiv.setColorFilter(Preferences.FilterColour);
			}
			if (mVTiv != null) 
			{
				mVTiv.setImageBitmap(mBlank);
				mVTiv.setColorFilter(Preferences.FilterColour);
			}			
			// Maximum speed starts as "0.00", the same way as the average.
			if (mVUiv != null) 
			{
				mVUiv.setImageBitmap(mZero);
				mVUiv.setColorFilter(Preferences.FilterColour);
			}
			if (mVDPiv != null)
			{
				mVDPiv.setColorFilter(Preferences.FilterColour);
			};
			if (mVDiv != null) 
			{
				mVDiv.setImageBitmap(mZero);
				mVDiv.setColorFilter(Preferences.FilterColour);
			}
			if (mVHthiv != null) 
			{
				mVHthiv.setImageBitmap(mZero);
				mVHthiv.setColorFilter(Preferences.FilterColour);
			}
			if (mVMAXLabelIV != null)
			{
				mVMAXLabelIV.setImageBitmap(mVMAX);
				mVMAXLabelIV.setColorFilter(Preferences.FilterColour);
			}

			
			//---------------------------
			// Trip Meter
			//---------------------------
			mT100Kiv = (ImageView) findViewById(R.id.t100Thousand);
			mT10Kiv = (ImageView) findViewById(R.id.t10Thousand);
			mTKiv = (ImageView) findViewById(R.id.tThousand);
			mTHiv = (ImageView) findViewById(R.id.tHundred);
			mTTiv = (ImageView) findViewById(R.id.tTen);
			mTUiv = (ImageView) findViewById(R.id.tOne);
			mTDPiv = (ImageView) findViewById(R.id.tDecimal);
			mTDiv = (ImageView) findViewById(R.id.tTenth);
			mTHthiv = (ImageView) findViewById(R.id.tHundredth);
			mTRIPiv = (ImageView) findViewById(R.id.tTrip);
			
			// Trip digits only get their tint here; their images come from the layout or from
			// later updates.
			if (mT100Kiv != null) 
				mT100Kiv.setColorFilter(Preferences.FilterColour);
			
			if (mT10Kiv != null) 
				mT10Kiv.setColorFilter(Preferences.FilterColour);
		
			if (mTKiv != null) 
				mTKiv.setColorFilter(Preferences.FilterColour);
			
			if (mTHiv != null)
				mTHiv.setColorFilter(Preferences.FilterColour);
	
			if (mTTiv != null)
				mTTiv.setColorFilter(Preferences.FilterColour);
		
			if (mTUiv != null)
				mTUiv.setColorFilter(Preferences.FilterColour);
		
			if (mTDPiv != null)
				mTDPiv.setColorFilter(Preferences.FilterColour);
		
			if (mTDiv != null)
				mTDiv.setColorFilter(Preferences.FilterColour);
			
			if (mTHthiv != null)
				mTHthiv.setColorFilter(Preferences.FilterColour);
			
			if (mTRIPiv != null)
			{
				// 2 and 3 pick their own label; any other trip id, including 1 and 0, uses the
				// first trip label.
				switch (Preferences.TripID)
				{
				default:
					mTRIPiv.setImageBitmap(mTRIP);
					break;
				case 2:
					mTRIPiv.setImageBitmap(mTRIP2);
					break;
				case 3:
					mTRIPiv.setImageBitmap(mTRIP3);
					break;
				}
				mTRIPiv.setColorFilter(Preferences.FilterColour);
				
			}
			
			// Simple Compass
			mSimpleCompassHiv = (ImageView) findViewById(R.id.simpleCompassHundred);
			mSimpleCompassTiv = (ImageView) findViewById(R.id.simpleCompassTen);
			mSimpleCompassUiv = (ImageView) findViewById(R.id.simpleCompassOne);
			ImageView mSimpleCompassDegIV = (ImageView) findViewById(R.id.simpleCompassDeg);
			
			if (mSimpleCompassHiv != null) 
				mSimpleCompassHiv.setColorFilter(Preferences.FilterColour);
			
			if (mSimpleCompassTiv != null) 
				mSimpleCompassTiv.setColorFilter(Preferences.FilterColour);
		
			if (mSimpleCompassUiv != null) 
				mSimpleCompassUiv.setColorFilter(Preferences.FilterColour);
			
			if (mSimpleCompassDegIV != null) 
				mSimpleCompassDegIV.setColorFilter(Preferences.FilterColour);
			
			
			//------------------
			//Odometer
			//------------------
			mOMilKiv = (ImageView) findViewById(R.id.odoMillion);
			mO100Kiv = (ImageView) findViewById(R.id.odo100Thousand);
			mO10Kiv = (ImageView) findViewById(R.id.odo10Thousand);
			mOKiv = (ImageView) findViewById(R.id.odoThousand);
			mOHiv = (ImageView) findViewById(R.id.odoHundred);
			mOTiv = (ImageView) findViewById(R.id.odoTen);
			mOUiv = (ImageView) findViewById(R.id.odoOne);

			if (mOMilKiv != null)
				mOMilKiv.setColorFilter(Preferences.FilterColour);
			
			if (mO100Kiv != null)
				mO100Kiv.setColorFilter(Preferences.FilterColour);
			
			if (mO10Kiv != null)
				mO10Kiv.setColorFilter(Preferences.FilterColour);
			
			if (mOKiv != null)
				mOKiv.setColorFilter(Preferences.FilterColour);
			
			if (mOHiv != null)
				mOHiv.setColorFilter(Preferences.FilterColour);
			
			if (mOTiv != null)
				mOTiv.setColorFilter(Preferences.FilterColour);
			
			if (mOUiv != null)
				mOUiv.setColorFilter(Preferences.FilterColour);
			
			
			//------------------
			// Altitude
			//------------------
			mAlt10Kiv = (ImageView) findViewById(R.id.alt10Thousand);
			mAltKiv = (ImageView) findViewById(R.id.altThousand);
			mAltHiv = (ImageView) findViewById(R.id.altHundred);
			mAltTiv = (ImageView) findViewById(R.id.altTen);
			mAltUiv = (ImageView) findViewById(R.id.altOne);
			mAltMinusiv = (ImageView) findViewById(R.id.altMinus);
			mAltLabel = (ImageView) findViewById(R.id.altLabel);
			
			if (mAlt10Kiv != null)
				mAlt10Kiv.setColorFilter(Preferences.FilterColour);
			
			if (mAltKiv != null)
				mAltKiv.setColorFilter(Preferences.FilterColour);
			
			if (mAltHiv != null)
				mAltHiv.setColorFilter(Preferences.FilterColour);
			
			if (mAltTiv != null)
				mAltTiv.setColorFilter(Preferences.FilterColour);
			
			if (mAltUiv != null)
				mAltUiv.setColorFilter(Preferences.FilterColour);

			if (mAltMinusiv != null)
				mAltMinusiv.setColorFilter(Preferences.FilterColour);

			if (mAltLabel != null)
			{
				// Altitude is labelled in metres only when the speed unit is kph; every other unit
				// gets feet.
				if (Preferences.SpeedUnit == R.string.kph)
					mAltLabel.setImageBitmap(mAltLabelBitmapM);
				else
					mAltLabel.setImageBitmap(mAltLabelBitmapFT);
				mAltLabel.setColorFilter(Preferences.FilterColour);
			}
		
			mImageSat = (ImageView) findViewById(R.id.sat);
			
			if (mImageSat != null)
			{
				// Until satellites are reported, the icon starts in its inactive state.
				mImageSat.setImageBitmap(msat_inactive);
				mImageSat.setColorFilter(Preferences.FilterColour);
				
			}
			
			ImageView mBV = (ImageView) findViewById(R.id.batteryView);			
			if (mBV != null)
			{
				mBV.setColorFilter(Preferences.FilterColour);	
			}
			
		} 
		
		catch (Exception exception) 
		{
		}
		
	}
	
	/**
	 * Replaces any existing sound helper with a new one bound to this activity.
	 */
	private void initSoundHelper() 
	{
			// if already exists, free
			if (mSoundHelper != null)
			{
				// Only the reference is cleared; no method is called on the old helper.
				mSoundHelper = null;
			}
			
			// create new
			mSoundHelper = new SoundHelper(this)	;	
	}

	
	
	
	
}
