package org.belriro.android.digihudpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import h1.b_2;
import h1.e_2;

import j1.h_2;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.dialog.CustomColourDialog;
import org.belriro.android.digihudpro.dialog.ShowMessageOKCancelDialog;
import org.belriro.android.digihudpro.helpers.Permission;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;
import org.belriro.android.digihudpro.helpers.colours;
import org.belriro.android.digihudpro.helpers.filesystem;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.helpers.screen;
import org.belriro.android.digihudpro.services.ForegroundPowerOnService;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, e_2 {

    boolean mMoving = false;
    boolean mGPSDisabled = false;
    private int mDayState;
    /**
     * Set in onCreate to the most recently created activity.
     */
    public static DigiHUDProActivity instance;
    private Resources res;
    boolean mIsDayColour = true;
    CustomColourDialog mCCDialog;
    int mCustomColourIndex = 1;
    int mDarkerFilter;
    private int mThemeValue;

    //Distance measurement
    float mDistanceThisLoggingSession = 0;
    float mPreviousLocationLat = 0;
    float mPreviousLocationLong = 0;

    // Clock updates run on a thread
    private static Thread mClockThread = null;
    private static Runnable mClockrunnable = null;
    private long mGoogleMapLastUpdateElapsedMillis;

    private h1.c_2 mGoogleMap;
    private RadioGroup mRgViews;
    private SoundHelper mSoundHelper;

    private boolean mLitespeedModeActive = false;
    private boolean mLitespeedModeUserActivated = false;
    private boolean mSpeedTouchModeActive = false;

    /**
     * Registered as a field initialiser because activity result launchers must be registered
     * before the activity reaches the started state.
     */
    androidx.activity.result.c_2 startActivityIntent = registerForActivityResult(new d.c_2(),
            result -> onStartActivityResult((androidx.activity.result.a_2) result));


    private void showWindowModeInformationDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DigiHUDProActivity.this);
            alertDialogBuilder.setTitle(getString(R.string.windowModePopup_Title)).setIcon(R.drawable.ic_launcher).setCancelable(false);

            // The same bundle is passed to both button handlers.
            final Bundle options = new Bundle();

            WebView wv = new WebView(this);
            wv.setBackgroundColor(Color.BLACK);
            wv.loadDataWithBaseURL(null, getString(R.string.windowModePopup_Text), "text/html", "utf-8", null);

            alertDialogBuilder.setView(wv).setPositiveButton(getString(R.string.windowModePopup_YesButtonText),
                    (dialog, id) -> onWindowModeAccepted(options, dialog, id))
                    .setNegativeButton(getString(R.string.windowModePopup_NoButtonText),
                    (dialog, id) -> onWindowModeDeclined(options, dialog, id));

            alertDialogBuilder.show();
        } catch (Exception ex) { /*_*/ }
    }


    private void speedTouchLockSwitcher() {
        try {
            // Locks swipes only when the mode is enabled, the speed has reached the threshold, and
            // the speed is above 0.75 in the same unit. A threshold of 0 therefore never locks
            // while standing still.
            mSpeedTouchModeActive = Preferences.SpeedTouchMode && (Preferences.CurrentSpeed >= Preferences.SpeedTouchThreshold) && (Preferences.CurrentSpeed > 0.75);
            SetSpeedTouchBitmap();
        } catch (Exception ex) { /*_*/ }
    }


    private void startClock() {
        try {
            if (mClockrunnable == null) {
                mClockrunnable = new DigitalTimer(DigiHUDProActivity.this);
            }
            if (mClockThread == null) {
                mClockThread = new Thread(mClockrunnable);
            }
            // A Thread object can be started only once. stopClock nulls both statics so the next
            // start builds a fresh thread and runnable.
            if (!mClockThread.isAlive()) {
                mClockThread.start();
            }
        } catch (Exception ex) { /*_*/ }
    }


    private void stopClock() {
        try {
            if (mClockThread != null && mClockThread.isAlive()) {
                mClockThread.interrupt();
                mClockThread = null;
            }
            if (mClockrunnable != null) {
                mClockrunnable = null;
            }
        } catch (Exception ex) { /*_*/ }
    }


    private void switchHUDOrNormal() {
        try {
            Preferences.HUDMode = !Preferences.HUDMode;
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 0 turns the hardware button backlight off in HUD mode. -1 hands control back to
                // the system setting.
                lp.buttonBrightness = Preferences.HUDMode ? 0f : -1f;
                getWindow().setAttributes(lp);
            } catch (Exception ex) { /*_*/ }
            initView();
            updateValues();
        } catch (Exception ex) { /*_*/ }

    }


    private void updateGoogleMap() {

        // No action if Google Map is not available
        if (mGoogleMap == null) {
            return;
        }

        // Just-in-case the previous location has not been set
        if (mPreviousLocationLat == 0) {
            mPreviousLocationLat = Preferences.LastLocationLat;
        }
        if (mPreviousLocationLong == 0) {
            mPreviousLocationLong = Preferences.LastLocationLong;
        }

        // Update the map at most once a second
        if (SystemClock.elapsedRealtime() - mGoogleMapLastUpdateElapsedMillis < 1000) {
            return;
        }

        try {

            // Only update the map while it is visible
            if (Preferences.ScreenMode == screen.MAP) {

                LatLng latlng = new LatLng(Preferences.LastLocationLat, Preferences.LastLocationLong);
                float bearing = Preferences.Bearing;
                float zoom;
                // Speed thresholds in m/s (60, 45, 30 and 20 mph)
                if (Preferences.CurrentSpeed > 26.8224F) {
                    zoom = (float) 16.0;
                } else if (Preferences.CurrentSpeed > 20.1168F) {
                    zoom = (float) 16.5;
                } else if (Preferences.CurrentSpeed > 13.4112F) {
                    zoom = (float) 17;
                } else if (Preferences.CurrentSpeed > 8.9408F) {
                    zoom = (float) 17.3;
                } else if (!mMoving) {
                    zoom = mGoogleMap.c().b;
                    bearing = mGoogleMap.c().d;
                } else {
                    zoom = (float) 17.7;
                }

                // Draw a line of the user's route
                if ((mMoving) && (Preferences.Logging)) {
                    h_2 polyline = new h_2()
                        .a(new LatLng(mPreviousLocationLat, mPreviousLocationLong), new LatLng(Preferences.LastLocationLat, Preferences.LastLocationLong))
                        .n(8)
                        .b(Color.BLUE);
                    mGoogleMap.a(polyline);
                }

                // Adjust the camera
                if (mMoving) {
                    CameraPosition camPos = new CameraPosition.a_2()
                        .c(latlng)
                        .e(zoom)            // ZOOM
                        .a(bearing)            //BEARING
                        .d(60)                // TILT
                        .b();
                    mGoogleMap.b(b_2.a(camPos), 500, null);
                }

                // Adjust the HUD view, if present
                View overlayView = findViewById(R.id.mapOverlayView);
                if (overlayView != null) {
                    // mDayState 0 means day and 1 means night here. Any other value leaves the
                    // overlay colour unchanged.
                    if ((Preferences.DayNightAuto.equals("day")) || ((Preferences.DayNightAuto.equals("auto")) && (mDayState == 0))) {
                        overlayView.setBackgroundColor(Color.parseColor("#00000000"));
                    } else if ((Preferences.DayNightAuto.equals("night")) || ((Preferences.DayNightAuto.equals("auto")) && (mDayState == 1))) {
                        // Alpha 0x44 (68/255, about 27 %) black dims the map at night. The day
                        // colour is fully transparent.
                        overlayView.setBackgroundColor(Color.parseColor("#44000000"));
                    }
                }

                // The previous point only advances while in MAP mode. The first segment drawn
                // after returning to the map starts at the last position seen in MAP mode.
                mPreviousLocationLat = Preferences.LastLocationLat;
                mPreviousLocationLong = Preferences.LastLocationLong;
            }
        } catch (Exception ex) { /*_*/ }
        // The timestamp is set even when the map is not visible or the update threw. Any call
        // within the next 1000 ms is skipped either way.
        mGoogleMapLastUpdateElapsedMillis = SystemClock.elapsedRealtime();
    }


    /**
     * text true edits the text filter colour, false edits the screen colour. mCustomColourIndex
     * 1–10 picks the slot to store into; any other index stores no slot but still sets the active
     * colour.
     */
    public void CustomColourPicker(int Colour, boolean text) {
        try {
            mCCDialog = new CustomColourDialog(this, Colour,
                new CustomColourDialog.OnCustomColourListener() {

                @Override
                public void onCancel(CustomColourDialog dialog) {
                    mCCDialog = null;
                }

                @Override
                public void onOk(CustomColourDialog dialog, int color) {
                    if (text) {
                        Preferences.FilterColour = color;
                        // ARGB Colour looks better if its alpha component is reduced
                        mDarkerFilter = colours.alphaFilter(color, 0.3f);
                        switch (mCustomColourIndex) {
                            case 1:
                                Preferences.CustomColour1 = color;
                                break;
                            case 2:
                                Preferences.CustomColour2 = color;
                                break;
                            case 3:
                                Preferences.CustomColour3 = color;
                                break;
                            case 4:
                                Preferences.CustomColour4 = color;
                                break;
                            case 5:
                                Preferences.CustomColour5 = color;
                                break;
                            case 6:
                                Preferences.CustomColour6 = color;
                                break;
                            case 7:
                                Preferences.CustomColour7 = color;
                                break;
                            case 8:
                                Preferences.CustomColour8 = color;
                                break;
                            case 9:
                                Preferences.CustomColour9 = color;
                                break;
                            case 10:
                                Preferences.CustomColour10 = color;
                                break;
                            default:
                                break;
                        }
                        // The active colour is also stored as the day or night colour, according
                        // to which one is being edited.
                        if (mIsDayColour) {
                            Preferences.FilterDayColour = Preferences.FilterColour;
                        } else {
                            Preferences.FilterNightColour = Preferences.FilterColour;
                        }
                    } else {
                        Preferences.ScreenFilterColour = color;
                        switch (mCustomColourIndex) {
                            case 1:
                                Preferences.CustomScreenColour1 = color;
                                break;
                            case 2:
                                Preferences.CustomScreenColour2 = color;
                                break;
                            case 3:
                                Preferences.CustomScreenColour3 = color;
                                break;
                            case 4:
                                Preferences.CustomScreenColour4 = color;
                                break;
                            case 5:
                                Preferences.CustomScreenColour5 = color;
                                break;
                            case 6:
                                Preferences.CustomScreenColour6 = color;
                                break;
                            case 7:
                                Preferences.CustomScreenColour7 = color;
                                break;
                            case 8:
                                Preferences.CustomScreenColour8 = color;
                                break;
                            case 9:
                                Preferences.CustomScreenColour9 = color;
                                break;
                            case 10:
                                Preferences.CustomScreenColour10 = color;
                                break;
                            default:
                                break;
                        }
                        if (mIsDayColour) {
                            Preferences.ScreenFilterDayColour = Preferences.ScreenFilterColour;
                        } else {
                            Preferences.ScreenFilterNightColour = Preferences.ScreenFilterColour;
                        }
                    }
                    // Saved before the view is rebuilt so the new colours are persisted even if
                    // the rebuild fails.
                    Preferences.Save(DigiHUDProActivity.this);
                    initView();
                    updateValues();
                    updateDigitalClock();
                }
            });
            mCCDialog.show();
        } catch (Exception ex) { /*_*/ }
    }

    @Override
    public void bottom2top(View view) {
        // Swipes are ignored while the speed-touch lock is active.
        if (!mSpeedTouchModeActive) {
            switchHUDOrNormal();
        }
    }


    protected void checkForegroundLocationPermission() {

        // Check permission for Android 6+
        if (Permission.CheckLocationPermission(this)) {
            restartClock();

        } else {
            if (androidx.core.app.b_2.s(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DigiHUDProActivity alscc = DigiHUDProActivity.this;
                new ShowMessageOKCancelDialog(this,
                    getResources().getString(R.string.permission_Dialog_Message),
                    (dialog, which) -> alscc.onLocationPermissionRationaleOk(dialog, which))
                    .show();
            }
            // The permission request (request code 1) is made whether or not the rationale dialog
            // was shown. The dialog and the system prompt can appear together.
            androidx.core.app.b_2.p(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }


    public void createGpsDisabledAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(DigiHUDProActivity.this);
            builder.setTitle(R.string.gpsDisabled).setCancelable(false).setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(res.getString(R.string.gpsTurnOn), (d, id) -> onGpsTurnOnClicked(d, id))
                    .setNegativeButton(res.getString(R.string.gpsCancel), (d, id) -> onGpsCancelClicked(d, id));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) { /*_*/ }
    }


    /**
     * interval is passed to makeLongToast as the message. Error digits are shown only here;
     * gpsEnabled does not reset them.
     */
    public void gpsDisabled(int interval) {
        if (Preferences.ShowGPSDialogPref) {
            misc.makeLongToast(this, interval);
        }
        mGPSDisabled = true;
        setGPSErrorDigits();
    }


    public void gpsEnabled(int interval) {
        if (Preferences.ShowGPSDialogPref) {
            misc.makeLongToast(this, interval);
        }
        mGPSDisabled = false;
    }


    @Override
    public void left2right(View v) {
        if (!mSpeedTouchModeActive) {
            try {
                // Swipe cycle: FULL → MAP → LITE → FULL. Without Google Play services FULL goes
                // straight to LITE.
                switch (Preferences.ScreenMode) {
                    // Full view -> Map view (or Lite view without Google Maps)
                    case FULL:
                        // If Google Maps is not available on this device, do not construct a Map view
                        if (misc.isGooglePlayServicesAvailable(this)) {
                            mLitespeedModeUserActivated = false;
                            Preferences.ScreenMode = screen.MAP;
                            SwitchScreenMode(screen.MAP);
                        } else {
                            Preferences.ScreenMode = screen.LITE;
                            // Marks LITE as chosen by the user, as opposed to being entered
                            // automatically.
                            mLitespeedModeUserActivated = true;
                            SwitchScreenMode(screen.LITE);
                        }
                        break;
                    // Lite view -> Full view
                    case LITE:
                        Preferences.ScreenMode = screen.FULL;
                        mLitespeedModeActive = false;
                        mLitespeedModeUserActivated = false;
                        SwitchScreenMode(screen.FULL);
                        break;
                    // Map view -> Lite view
                    default:
                        Preferences.ScreenMode = screen.LITE;
                        mLitespeedModeUserActivated = true;
                        SwitchScreenMode(screen.LITE);
                        break;
                }
            } catch (Exception ex) { /*_*/ }
            // Runs even if the mode switch threw, so the view is always rebuilt from the current
            // ScreenMode.
            initView();
            updateValues();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the overlay permission. If it is still not granted, the overlay
        // settings page for this package is opened again; otherwise window mode opens.
        if (requestCode == 2) {
            if (!Settings.canDrawOverlays(this)) {
                final Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityIntent.a(overlayIntent);
            } else {
                openWindowMode();
            }
        }
    }


    public void onCheckboxTrafficClicked(View view) {

        // Do nothing if the Google Map is not active
        if (mGoogleMap == null) {
            return;
        }

        try {
            boolean checked = ((CheckBox) view).isChecked();
            // The traffic setting is applied to the map and stored, then the map is refreshed,
            // subject to the one-second limit.
            mGoogleMap.f(checked);
            Preferences.GoogleMapTrafficEnabled = checked;
            updateGoogleMap();
        } catch (Exception ex) { /*_*/ }
    }

    // Called on configuration changes: restore the screen mode and reopen an open colour dialog
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Mode flags are cleared before the layout is rebuilt for the new configuration.
        mLitespeedModeActive = false;
        mSpeedTouchModeActive = false;
        SwitchScreenMode(Preferences.ScreenMode);
        try {
            // An open colour dialog is rebuilt with its current colour and target, because the old
            // one belongs to the previous configuration.
            if (mCCDialog != null) {
                if (mCCDialog.dialog.isShowing()) {
                    int colour = mCCDialog.getColor();
                    boolean text = mCCDialog.isTextColour();
                    mCCDialog.dialog.dismiss();
                    CustomColourPicker(colour, text);
                }
            }
        } catch (Exception ex) { /*_*/ }
        initView();
        updateValues();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.kph) {
                setSpeedUnit(R.string.kph);
            } else if (item.getItemId() == R.id.kts) {
                setSpeedUnit(R.string.kts);
            } else if (item.getItemId() == R.id.mph) {
                setSpeedUnit(R.string.mph);
            } else if (item.getItemId() == R.id.font_classic) {
                // Fonts are marked by an "a_" prefix. Each item only switches when the other font
                // is currently set.
                if (Preferences.FontIndicator.equals("a_")) {
                    Preferences.FontIndicator = "";
                }
            } else if (item.getItemId() == R.id.font_bttf) {
                if (Preferences.FontIndicator.isEmpty()) {
                    Preferences.FontIndicator = "a_";
                }

            }
        } catch (Exception e) {
            // Returning false lets the menu system pass the item on when handling failed.
            return false;
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = DigiHUDProActivity.this;

        res = getResources();

        //First check if tablet or phone
        if (res.getBoolean(R.bool.isTablet)) {
            // Tablets always run windowed, whatever the preference says.
            setTheme(R.style.TitleBar);                //TABLET MODE: WINDOWED
        } else {    //Set theme from Preferences
            try {
                // An unparsable preference falls back to 0, which selects the fullscreen theme.
                mThemeValue = Integer.parseInt(Preferences.defineScreenMode);
            } catch (NumberFormatException nfe) {
                mThemeValue = 0;
            }
            // From Android 13 (API 33) phones always get the windowed TitleBar theme, and the
            // stored screen-mode preference is ignored.
            if (Build.VERSION.SDK_INT >= 33) {
                setTheme(R.style.TitleBar);                //PHONE MODE: WINDOWED FROM ANDROID 13
            } else {
                switch (mThemeValue) {
                    case 1:    //Status bar
                        setTheme(R.style.StatusBar);    //PHONE MODE: WINDOWED HIDE APPBAR
                        break;
                    case 2:    //Title bar
                        setTheme(R.style.TitleBar);        //PHONE MODE: WINDOWED
                        break;
                    default:
                        setTheme(R.style.Fullscreen);    //PHONE MODE: FULLSCREEN HIDE NAVIGATION ACTIVITY
                        break;
                }
            }
        }

        if (savedInstanceState != null) {
            try {
                // The session distance survives recreation. The key must match the one used when
                // saving state.
                mDistanceThisLoggingSession = savedInstanceState.getFloat("mDistanceThisLoggingSession", mDistanceThisLoggingSession);
            } catch (Exception ex) { /*_*/ }
        }

        // Temporary route files are removed each time the activity is created.
        filesystem.deleteTempFiles(DigiHUDProActivity.this, "routes");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("org.belriro.android.digihudpro", PackageManager.GET_META_DATA);

            // The window-mode dialog appears only when location permission is missing and
            // background running has not been chosen yet.
            if (!(Permission.CheckLocationPermission(this)) && (!Preferences.BackgroundRunningChosen)) {
                showWindowModeInformationDialog();
            }

            if (!Preferences.HasAcceptedDisclaimer) {
                showImportantInformationDialog();
            }

            // The what's-new dialog appears whenever the installed version code is higher than the
            // one last recorded.
            if (Preferences.LastRunVersionCode < pInfo.versionCode) {
                showWhatsNewDialog(pInfo);
            }

            // The clock format is taken from the system setting once; after that the stored
            // preference wins.
            if (!Preferences.HasSetClockFormat) {
                Preferences.Use24HourClockFormat = DateFormat.is24HourFormat(this);
                Preferences.HasSetClockFormat = true;
            }
        } catch (Exception ex) { /*_*/ }

    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            MenuInflater inflater = getMenuInflater();
            if (v.getId() == R.id.speedUnit) {
                inflater.inflate(R.menu.speedmenu, menu);
                menu.setHeaderTitle(R.string.speedMenuTitle);
            } else if (v.getId() == R.id.font) {
                inflater.inflate(R.menu.fonts, menu);
                menu.setHeaderTitle(R.string.font_MenuTitle);
            }

        } catch (Exception ignore) {
            // Any failure while building either context menu shows the speed-unit error message.
            misc.makeLongToast(this, R.string.speedUnitOpeningError);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
        } catch (Exception ex) { /*_*/ }
        // Returns true so the menu is offered even if inflation failed.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restart the power on service (if necessary)
        if (Preferences.Start_PowerConnected) {
            Intent serviceIntent = new Intent(this, ForegroundPowerOnService.class);
            startService(serviceIntent);
        }

        stopClock();
        killRootView();
        if (mSoundHelper != null) {
            mSoundHelper = null;
        }
    }


    // Manipulates the Google Map
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onMapReady(h1.c_2 googleMap) {
        mGoogleMap = googleMap;

        // Without the view selector the map is stored but its type, traffic and the other setting
        // are left as they are.
        if (mRgViews != null) {

            // Controlled map objects
            mGoogleMap.e(Preferences.GoogleMapType);
            mGoogleMap.f(Preferences.GoogleMapTrafficEnabled);
            mGoogleMap.d(false);

            // Android views: map type 1 is normal, 4 is hybrid, others show terrain
            switch (Preferences.GoogleMapType) {
                case 1:
                    mRgViews.check(R.id.map_normal);
                    break;
                case 4:
                    mRgViews.check(R.id.map_hybrid);
                    break;
                default:
                    mRgViews.check(R.id.map_terrain);
                    break;
            }
            @SuppressLint("WrongViewCast") CompoundButton checkbox_Traffic = (CheckBox) findViewById(R.id.map_traffic);
            if (checkbox_Traffic != null) {
                checkbox_Traffic.setChecked(Preferences.GoogleMapTrafficEnabled);
            }
            // The listener is attached after check() so restoring the saved map type does not
            // trigger the change handler.
            mRgViews.setOnCheckedChangeListener((group, checkedId) -> onMapViewTypeChanged(group, checkedId));
        }
    }

}
