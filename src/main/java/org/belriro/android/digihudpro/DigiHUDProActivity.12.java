package org.belriro.android.digihudpro;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import gps.DigiHudListener;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, DigiHudListener {

	static Bitmap msat_active, msat_active_mock, msat_inactive;

	boolean mMoving = false;
	long mLastLocationMillis;
	boolean mGPSDisabled = false;
	boolean mIsGPSFix = false;
	boolean mIsAccelerating = false;
	private boolean mSpeedTouchModeActive = false;

	private ImageView mImageSat;
	private LinearLayout mllContainer;
	public void showPinPopupDialog(){
		try{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.pinAddedPopup_Title)).setCancelable(false)
					.setIcon(R.drawable.ic_launcher);
			WebView wv = new WebView(this);
			wv.setBackgroundColor(Color.BLACK);
			wv.loadDataWithBaseURL(null, getString(R.string.pinAddedPopup_Text), "text/html", "UTF-8", null);
			builder.setView(wv).setPositiveButton(getString(R.string.ok), (di, i) -> onPinPopupOk(di, i)).show();
		}catch (Exception e){}
	}
	@Override
	public void top2bottom(View view) {
		// Swipes are ignored while speed touch mode is active.
		if(!mSpeedTouchModeActive) {
			switchHUDOrNormal();
		}
	}
	public void updateDigitalClock() {
		// Views must be touched on the UI thread.
		runOnUiThread(() -> onDigitalClockTick());
	}
	
	public void updateGPSFirstFix(){
		if (mImageSat!=null){
			mImageSat.setImageBitmap(msat_active);
		}
	}
	public void updateGPSStopped(){
		if (mImageSat!=null){
			mImageSat.setImageBitmap(msat_inactive);
		}
		// Speed is zeroed before redrawing so the display reads 0 once GPS stops.
		Preferences.CurrentSpeed = 0;
		setCurrentSpeed();
	}
	public void updateGPSStarted(){
	}

	public void updateGPSUpdated(float speed, int sats){
		mGPSDisabled = false;
		try{
			if (mImageSat!=null){
				// With "0" the icon is only hidden and mIsGPSFix keeps its previous value, since
				// the satellite count is not checked.
				if (Preferences.defineSatelliteIcon.equals("0")){//none
					mImageSat.setVisibility(View.INVISIBLE);
				}else{
					if (Preferences.defineSatelliteIcon.equals("2")){//mono
						mImageSat.setColorFilter(Preferences.FilterColour);
					}
					
					if (sats>0){
						mIsGPSFix = true;
						mImageSat.setImageBitmap(msat_active);
						if (Preferences.defineSatelliteIcon.equals("1")){//colour coding
							// Colour-coded by the reported speed: 35 and up is green, above 30
							// greenish, above 20 yellow, above 16 orange, otherwise red; e.g.
							// speed 25 gives yellow.
							if (speed>=35)
								mImageSat.setColorFilter(Color.rgb(0, 255, 0));
							else if (speed>30)
								mImageSat.setColorFilter(Color.rgb(210, 255, 0));//greenish
							else if (speed>20)
								mImageSat.setColorFilter(Color.rgb(255, 255, 0));
							else if (speed>16)
								mImageSat.setColorFilter(Color.rgb(255, 132, 0));
							else
								mImageSat.setColorFilter(Color.rgb(255, 0, 0));
						}
						
					}else{
						mIsGPSFix = false;
						mImageSat.setImageBitmap(msat_inactive);
						mImageSat.setColorFilter(Preferences.FilterColour);
					}
				}
			}
		}catch (Exception e){}
	}

	public void updateLocationValues(boolean moving, boolean isAccelerating){
		mMoving = moving;
		mIsAccelerating = isAccelerating;
		try{
			/* show the mock-provider icon while locations come from a mock provider */
			if (mImageSat!=null){
				if (Preferences.IsFromMockProvider && !Preferences.defineSatelliteIcon.equals("0")){ 
					// The bitmap is swapped only when it is not already the mock icon, so repeated
					// updates don't reset the image and filter.
					if (((BitmapDrawable)mImageSat.getDrawable()).getBitmap()!=msat_active_mock){
						mImageSat.setImageBitmap(msat_active_mock);
						mImageSat.setColorFilter(Color.rgb(0, 255, 0));
					}
				}
			}
		}catch (Exception e){}
		// elapsedRealtime is monotonic, so this timestamp is unaffected by wall-clock changes.
		mLastLocationMillis = SystemClock.elapsedRealtime();
		updateValues();
		dayNightSwitcher();
		liteSpeedSwitcher();
		speedTouchLockSwitcher();
	}

	public void updateValues() {
		try{
			// Only trips 2 and 3 have their own distance; any other TripID shows the first trip.
			switch (Preferences.TripID){
			case 2:
				setTripDistance(Preferences.TripDistance2);
				break;
			case 3:
				setTripDistance(Preferences.TripDistance3);
				break;
			default:
				setTripDistance(Preferences.TripDistance);	
				break;
			}
			// mGPSDisabled is cleared by each updateGPSUpdated call, so the error digits show only
			// until the next GPS update.
			if (mGPSDisabled == true)
				setGPSErrorDigits();
			else
				setCurrentSpeed();
			setAverageSpeed();
			setVMax();
			updateGoogleMap();
			setAltitudeValue();
			setCompassHeading();
		
			if (mllContainer!=null){
				mllContainer.invalidate();//Redraw HUD view
			}
		}catch (Exception e){}
	}

	private void setRotation(){setRotation(-1);}

}
