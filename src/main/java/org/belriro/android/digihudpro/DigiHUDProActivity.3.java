package org.belriro.android.digihudpro;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.helpers.screen;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, OnMapReadyCallback {

    // general UI elements
    private ImageView mImageSpeedWarning;
    private ImageView mImageReset;
    private ImageView mImageLogging;

    private ImageView mPinAdd;
    private RadioGroup mRgViews;
    private int mThemeValue;
    private ImageView mClockImageView;

    private LinearLayout mllCompass;
    private LinearLayout mllSimpleCompass;
    private LinearLayout mllAltitude;

    private LinearLayout mllContainer;

    // Compass
    private ImageView mSimpleCompassImageView;
    private ImageView mCompassImageView;

    // map manager
    private GoogleMap mGoogleMap;

    // speed warnings
    Bitmap mSpeedWarningOnOverride = null;
    Bitmap mSpeedWarningOffOverride = null;

    private ImageView mSky;
    boolean mSpeedWarningsOffOverride = false;

    // init ui screen
    private void initView()
    {
        mllContainer = findViewById(R.id.Container);

        if (mllContainer != null) {

            // screen filter colour
            mllContainer.setBackgroundColor(Preferences.ScreenFilterColour);


            // Theme 0 hides the on-screen controls 2000 ms after setup by posting hideUI on the
            // container, so the call waits until the view is attached and running.
            if (mThemeValue == 0)
            {
                // hide ui elements
                mllContainer.postDelayed(hideUI,2000);
            }
        }

        mClockImageView = findViewById(R.id.clockImageView);

        // simple compass stuff
        mllSimpleCompass = findViewById(R.id.llSimpleCompassLayout);

        // full compass check
        mllCompass = findViewById(R.id.llCompassLayout);

        mSimpleCompassImageView = findViewById(R.id.simpleCompassImageView);
        mCompassImageView = findViewById(R.id.compassImageView);

        // Altitude
        mllAltitude = findViewById(R.id.llAltitude);

        // map stuff

       // Build the map...

        mRgViews = findViewById(R.id.rg_views);
        // The map is only requested when Play services are available and this layout has the
        // rg_views group. The mGoogleMap null check stops a second async request once the map has
        // been delivered.
        if (misc.isGooglePlayServicesAvailable(this) && mRgViews != null) {


            if (mGoogleMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfrag);
                if (mapFragment != null) {
                    // The map arrives later through onMapReady on this activity, so mGoogleMap is
                    // still null when initView returns.
                    mapFragment.getMapAsync(this);
                }
            }
        }

        // Gesture detection
        ActivitySwipeDetector swipe = new ActivitySwipeDetector(this, this);

        // Declared outside the try so the click handler further down can use it. It stays null if
        // the lookup fails, and every try here swallows its exception so one bad widget does not
        // stop the rest of the setup.
        LinearLayout currentSpeed = null;
        // current speed detector
        try{
            currentSpeed = findViewById(R.id.llCurrentSpeed);

            if (currentSpeed != null) {
                currentSpeed.setOnTouchListener(swipe);

                // set number alignment
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

                // "1" centres and "0" aligns to the start; any other string aligns to the end. A
                // null preference throws in the switch, and the catch leaves the view's old params
                // in place.
                switch (Preferences.defineNumberAlignment) {
                    case "1":

                        //centre
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        break;

                    case "0":
                        // left
                        lp.gravity = Gravity.START;
                        break;

                    default:
                        // right
                        lp.gravity = Gravity.END;
                        break;
                }

                // The fresh LayoutParams only exist to set gravity, so the view's current height
                // and width are copied across to keep its size.
                lp.height = currentSpeed.getLayoutParams().height;
                lp.width = currentSpeed.getLayoutParams().width;
                currentSpeed.setLayoutParams(lp);

            }
        }catch (Exception ignored) {

        }

        // set up images
        initImages();

        // speed unit function check
        ImageView speedunit = null;
        try{
            speedunit = findViewById(R.id.speedUnit);

            if (speedunit != null)
            {
                registerForContextMenu(speedunit);
            }
        }catch ( Exception ignored){
        }

        ImageView font;
        // text font function check
        try{
            font = findViewById(R.id.font);

            if(font != null)
            {
                if(Preferences.ShowFontPref)
                {
                    registerForContextMenu(font);
                }
                else
                {
                    // Disabled widgets use INVISIBLE rather than GONE so they keep their space and
                    // the rest of the layout does not shift. Compass, altitude, battery and
                    // satellite views use GONE and do collapse.
                    font.setVisibility(View.INVISIBLE);
                }
            }
        }catch ( Exception ignored){
        }


        // user click handlers

        try {
            if (mllContainer != null) {
                mllContainer.setOnClickListener(v -> onContainerClick(v));
            }
        }catch (Exception ignored) {
        }

        try {
            if (mllContainer != null) {
                mllContainer.setOnLongClickListener(v -> onContainerLongClick(v));
            }
        }catch (Exception ignored) {
        }

        // speed
        if (currentSpeed !=null) {
            try {
                currentSpeed.setOnClickListener(v -> onCurrentSpeedClick(v));
            } catch (Exception ignored) {
            }
        }

        // average speed
        LinearLayout llAverageSpeed;
        try{
            llAverageSpeed = findViewById(R.id.llAverage);

            if(llAverageSpeed !=null) {
                if (Preferences.ShowAvePref) {
                    llAverageSpeed.setOnLongClickListener(v -> onAverageSpeedLongClick(v));
                } else {
                    llAverageSpeed.setVisibility(View.INVISIBLE);

                }
            }
        }catch (Exception ignored){
        }

        // max speed
        try{

            LinearLayout llMaxSpeed = findViewById(R.id.llMax);

            if (llMaxSpeed != null) {

                if (Preferences.ShowMaxPref) {
                    llMaxSpeed.setOnLongClickListener(v -> onMaxSpeedLongClick(v));
                } else {
                    llMaxSpeed.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ignored){
        }
        // digital clock

        try {
            // The clock is only wired when enabled. This method does not hide it when the
            // preference is off.
            if (Preferences.ShowClockPref) {

                LinearLayout llDigitalClock = findViewById(R.id.llDigitalClock);
                if (llDigitalClock != null) {

                    llDigitalClock.setOnClickListener(  v -> onDigitalClockClick(v));

                    llDigitalClock.setOnLongClickListener(v -> onDigitalClockLongClick(v));
                }
            }
        }catch (Exception ignored) {

        }

        // compass

        try {
            // Both compass layouts must exist. With the preference on, exactly one of them is
            // visible, picked by whether the odometer is shown.
            if (mllCompass != null && mllSimpleCompass != null) {

                if (Preferences.ShowCompassPref) {

                    // with the odometer shown, use the small compass, otherwise the full sized compass

                    if (Preferences.ShowOdometer) {
                        mllCompass.setVisibility(View.GONE);
                        mllSimpleCompass.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mllCompass.setVisibility(View.VISIBLE);
                        mllSimpleCompass.setVisibility(View.GONE);
                    }

                } else {

                    // compass turned off, hide all
                    mllCompass.setVisibility(View.GONE);
                    mllSimpleCompass.setVisibility(View.GONE);
                }

                // Click handlers are only attached when the compass is enabled, so hidden
                // compasses never get them.
                if (Preferences.ShowCompassPref) {
                    // compass click handlers
                    mllCompass.setOnClickListener(v -> onCompassClick(v));

                    mllSimpleCompass.setOnClickListener(v -> onSimpleCompassClick(v));

                }
            }
        }catch (Exception ignored) {
        }


        // altitude
        try {
            if (mllAltitude != null) {
                mllAltitude.setVisibility(Preferences.ShowAltimeterPref ? View.VISIBLE : View.GONE);
            }
        }catch (Exception ignored) {
        }
        // trip
        LinearLayout trip;
        try{
            trip = findViewById(R.id.llTripCounter);

            if(trip !=null) {
                if (Preferences.ShowTripPref) {
                    trip.setOnLongClickListener(v -> onTripCounterLongClick(v));
                    trip.setOnClickListener(v -> onTripCounterClick(v));
                } else {
                    trip.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ignored){
        }

        // pause / reset button
        try{
            // mImageReset, mPinAdd and mSky are not looked up in this method. Each block is
            // skipped while its field is still null.
            if (mImageReset != null){
                // While paused the button stays active even with the preference off, so the paused
                // state can still be left.
                if (Preferences.ShowPauseResetPref || Preferences.Paused){

                    mImageReset.setOnLongClickListener(v -> onResetLongClick(v));
                    mImageReset.setOnClickListener(v -> onResetClick(v));
                }
                else{
                    mImageReset.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ignored){
        }

        // pin drop
        try{
            if (mPinAdd != null){
                if (Preferences.ShowPinPref) {
                    mPinAdd.setOnClickListener(v -> onPinAddClick(v));
                    mPinAdd.setOnLongClickListener(v -> onPinAddLongClick(v));
                }
                else{
                    mPinAdd.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception ignored){
        }


        try{
            // sky track

            if (mSky != null){

                if (Preferences.ShowProfilePref){
                    mSky.setOnClickListener(v -> onSkyClick(v));

                }else{
                    mSky.setVisibility(View.INVISIBLE);
                }
            }

        }catch (Exception ignored){
        }

        // speed warning
        try{

            mImageSpeedWarning = findViewById(R.id.speedwarning);

            if (mImageSpeedWarning != null){
                if (Preferences.ShowSpeedWarningPref)
                {
                    // The override flag picks which of the two bitmaps is shown. Both fields start
                    // as null until assigned elsewhere.
                    if (mSpeedWarningsOffOverride) {
                        mImageSpeedWarning.setImageBitmap(mSpeedWarningOffOverride);
                    }
                    else
                    {
                        mImageSpeedWarning.setImageBitmap(mSpeedWarningOnOverride);
                    }
                    // Tints the warning icon with the same filter colour used for the other icons.
                    mImageSpeedWarning.setColorFilter(Preferences.FilterColour);

                    mImageSpeedWarning.setOnClickListener(v -> onSpeedWarningClick(v));
                }
                else
                {
                    mImageSpeedWarning.setVisibility(View.INVISIBLE);
                }
            }

        }catch (Exception ignored){
        }

        // log

        try{

            mImageLogging = findViewById(R.id.log);

            if (mImageLogging!= null){

                if (Preferences.ShowLogRecordPref) {

                    mImageLogging.setOnLongClickListener(v -> onLoggingLongClick(v));
                }
                else

                {
                    mImageLogging.setVisibility(View.INVISIBLE);
                }
            }

        }catch (Exception ignored){
        }

        // battery
        try {

            BatteryView bar = findViewById(R.id.batteryView);
            if (bar != null) {

                // show or hide the battery bar
                bar.setVisibility(Preferences.defineBatteryBarIcon.equals("0") ? View.GONE : View.VISIBLE);
                bar.invalidate();
            }

        }catch (Exception ignored) {

        }

        // satellites
        try {

            ImageView sat = findViewById(R.id.sat);
            if (sat != null) {

                // As with the battery bar, only "0" hides the satellite icon.
                sat.setVisibility(Preferences.defineSatelliteIcon.equals("0") ? View.GONE : View.VISIBLE);
            }

        }catch (Exception ignored) {

        }

        // Applied on every init so the speed unit matches the current preference.
        setSpeedUnit(Preferences.SpeedUnit);

        if (speedunit != null) {

            // The unit image is only shown in FULL screen mode and is collapsed in every other
            // mode.
            if (Preferences.ScreenMode == screen.FULL) { speedunit.setVisibility(View.VISIBLE);}
            else {speedunit.setVisibility(View.GONE);}
        }
    }

}
