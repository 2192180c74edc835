package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import h1.e_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.AppReceiver;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.helpers.screen;
import org.belriro.android.digihudpro.services.ForegroundPowerOnService;
import org.belriro.android.digihudpro.services.ForegroundWindowPowerOnService;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, e_2 {

    /**
     * This field is static, so its value is shared by every instance of the activity. It is set
     * from the display density on each resume.
     */
    static float mDensityRelatedMultiplier;

    private LinearLayout mllContainer;
    private ImageView mADiv, mADPiv;
    private ImageView mAHiv, mAHthiv, mATiv, mAUiv;

    private int mThemeValue;

    private Calendar mCal;

    private long mSunsetTime, mSunriseTime;

    // Receiver for power disconnected events
    AppReceiver powerDisconnectedReceiver;

    private int mDayState;

    // app resources
    private Resources res;

    /**
     * These are the digit images. mBlank is drawn in place of suppressed leading digits.
     */
    Bitmap mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine, mZero, mDecimal, mBlank;

    float mDistanceThisLoggingSession = 0;

    boolean mIsSpeedPrecisionEnabled, mAlwaysShowThreeSpeedDigits, mSpeedWarningsOffOverride;

    /**
     * "_n" is the default until onResume reads the glow preference.
     */
    private String mGlowSuffix = "_n";

    private String mFontIndicator = "a_";

    private boolean mLitespeedModeUserActivated = false;

    private boolean mSpeedTouchModeActive = false;

    /**
     * This launcher must be registered before the activity is started, which is why it is created
     * as a field. The result code is ignored, and overlay permission is checked again because the
     * user can return without granting it.
     */
    ActivityResultLauncher<Intent> startActivityIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (Settings.canDrawOverlays(DigiHUDProActivity.this)) {
            openWindowMode();
        }
    });

    @SuppressLint({"InlinedApi", "NonConstantResourceId"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.HUDMode) {
                // HUD Mode toggle
                Preferences.HUDMode = !Preferences.HUDMode;
                // The view is rebuilt for the new HUD mode, and the speed unit is then applied
                // again.
                initView();
                setSpeedUnit(Preferences.SpeedUnit);
            } else if (id == R.id.exit) {
                // press the exit button
                confirmExit();
            } else if (id == R.id.WindowMode) {
                // open a window, small screen on top of other apps mode
                if (!Settings.canDrawOverlays(this)) {
                    // ask for setting
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // Window mode opens from the launcher callback only if the permission was
                    // granted in settings.
                    startActivityIntent.launch(intent);
                } else {
                    // show popup window
                    openWindowMode();
                }
            }
            else if (id == R.id.warningSpeed)
            {
                Intent warningSpeeds = new Intent(this, SpeedWarnings.class);
                startActivity(warningSpeeds);
            } else if (id == R.id.speedOffset) {
                // offset change
                setSpeedOffset(Preferences.SpeedOffsetPC);
            } else if (id == R.id.litespeed) {
                setLitespeed(Preferences.LitespeedThreshold);
            } else if (id == R.id.speedTouch) {
                setSpeedtouch(Preferences.SpeedTouchThreshold);
            } else if (id == R.id.brightness) {
                // brightness setting
                float value;
                // mDayState 0 means day. Any other value means night.
                if(mDayState==0)
                    value=Preferences.DayBrightness;
                else
                    value=Preferences.NightBrightness;
                setScreenBrightness(value, Preferences.DayNightAuto);
            } else if (id == R.id.Rotation) {
                // toggle the rotation lock
                Preferences.RotationLocked = !Preferences.RotationLocked;
                item.setTitle(Preferences.RotationLocked ? R.string.RotationMenuLockText : R.string.RotationMenuUnlockText);
                setRotation();
            } else if (id == R.id.Settings) {
                // preferences settings
                Intent mainSettings = new Intent(this, SetPreferences.class);
                startActivity(mainSettings);
            } else if (id == R.id.stats) {
                Intent stats = new Intent(this, StatsActivity.class);
                startActivity(stats);
            } else if(id == R.id.help)
            {
                Intent help = new Intent(this, Help.class);
                startActivity(help);
            } else if (id == R.id.logMenu) {
                // logging setting
                Intent location = new Intent(this, GPSLog.class);
                startActivity(location);
            } else if (id == R.id.kph) {
                // k/hr speed unit
                setSpeedUnit(R.string.kph);
            } else if (id == R.id.kts) {
                // knots speed unit
                setSpeedUnit(R.string.kts);
            } else if (id == R.id.mph) {
                // miles per hour speed unit
                setSpeedUnit(R.string.mph);
            } else if (id == R.id.day) {
                // Forcing day mode ignores the sunrise and sunset times. The brightness, filter,
                // view and clock are then refreshed for the new state.
                Preferences.DayNightAuto="day";
                mDayState = 0;
                setScreenBrightnessByTimeOfDay();
                SetFilterColourByDayNightAutoSetting();
                initView();
                updateValues();
                updateDigitalClock();
                closeOptionsMenu();
            } else if (id == R.id.night) {
                // Forcing night mode ignores the sunrise and sunset times. The same refresh
                // follows.
                Preferences.DayNightAuto="night";
                mDayState = 1;
                setScreenBrightnessByTimeOfDay();
                SetFilterColourByDayNightAutoSetting();
                initView();
                updateValues();
                updateDigitalClock();
                closeOptionsMenu();
            } else if (id == R.id.auto) {
                Preferences.DayNightAuto="auto";
                // work out if day or night currently for auto sunset setting
                long now = Calendar.getInstance().getTimeInMillis();
                // Day is only strictly between sunrise and sunset. If both times are 0 (unknown),
                // sunset is never after now, so auto falls back to night.
                if (mSunriseTime < now && mSunsetTime > now)
                {
                    mDayState = 0;
                } else
                {
                    mDayState = 1;
                }
                setScreenBrightnessByTimeOfDay();
                SetFilterColourByDayNightAutoSetting();
                initView();
                updateValues();
                updateDigitalClock();
                // The toast is shown only when both times are known, meaning greater than zero.
                if (mSunriseTime > 0 && mSunsetTime > 0){
                    // The times are formatted as 24-hour clock times in the device's default time
                    // zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    misc.makeLongToast(this, "Sunrise: " + dateFormat.format(mSunriseTime) +", Sunset: " + dateFormat.format(mSunsetTime));
                }
                closeOptionsMenu();
            } else if (id == R.id.displayColour) {
                setDisplayColour(Preferences.DayNightAuto, true);
            } else if (id == R.id.screenColour) {
                setDisplayColour(Preferences.DayNightAuto, false);
            } else {
                // Item ids not handled here go to the base class.
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            // Any failure reports the item as not handled instead of crashing the menu.
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // disable power disconnected listener
        try {
            // The receiver is registered only when Stop_PowerDisconnected is set and registration
            // succeeded. Unregistering a receiver that was never registered throws, so that case
            // is ignored here.
            unregisterReceiver(powerDisconnectedReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem RotationMenuItem = menu.findItem(R.id.Rotation);
            if (null != RotationMenuItem) {
                RotationMenuItem.setTitle(Preferences.RotationLocked ? R.string.RotationMenuUnlockText : R.string.RotationMenuLockText);
            }
            MenuItem HUDModeItem = menu.findItem(R.id.HUDMode);
            if (null != HUDModeItem) {
                HUDModeItem.setTitle(Preferences.HUDMode ? R.string.screenViewNormal : R.string.screenViewHUD);
            }
            MenuItem BrightnessMenuItem = menu.findItem(R.id.brightness);
            if (null != BrightnessMenuItem) {
                // DayNightAuto is not "day" or "night" here, so the default branch covers "auto"
                // and unexpected values by following the current mDayState. A null DayNightAuto
                // throws and is caught below.
                switch(Preferences.DayNightAuto)
                {
                    case "day":
                        BrightnessMenuItem.setTitle(R.string.brightnessDay);
                        break;
                    case "night":
                        BrightnessMenuItem.setTitle(R.string.brightnessNight);
                        break;
                    default:
                        BrightnessMenuItem.setTitle(mDayState==0 ? R.string.brightnessDay : R.string.brightnessNight);
                        break;
                }
            }
            MenuItem ColourMenuItem = menu.findItem(R.id.colour);
            if (null != ColourMenuItem) {
                switch(Preferences.DayNightAuto)
                {
                    case "day":
                        ColourMenuItem.setTitle(R.string.colourDay);
                        break;
                    case "night":
                        ColourMenuItem.setTitle(R.string.colourNight);
                        break;
                    default:
                        ColourMenuItem.setTitle(mDayState==0 ? R.string.colourDay : R.string.colourNight);
                        break;
                }
            }

            MenuItem dayM = menu.findItem(R.id.day);
            if (null != dayM) {
                dayM.setTitle(Preferences.DayNightAuto.equals("day") ? getResources().getString(R.string.day) + " " + getResources().getString(R.string.selected) : getResources().getString(R.string.day));
            }
            MenuItem nightM = menu.findItem(R.id.night);
            if (null != nightM) {
                nightM.setTitle(Preferences.DayNightAuto.equals("night") ? getResources().getString(R.string.night) + " " + getResources().getString(R.string.selected) : getResources().getString(R.string.night));
            }
            MenuItem autoM = menu.findItem(R.id.auto);
            if (null != autoM) {
                autoM.setTitle(Preferences.DayNightAuto.equals("auto") ? getResources().getString(R.string.auto) + " " + getResources().getString(R.string.selected) : getResources().getString(R.string.auto));
            }
        } catch (Exception e) {
            System.out.println("What a pity!");
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first result is checked. Zero is
        // PackageManager.PERMISSION_GRANTED. The array is empty if the request was cancelled.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                restartClock();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The activity is now in the foreground, so the foreground power-on services are
            // stopped. A failure to stop them is not fatal.
            stopService(new Intent(this, ForegroundPowerOnService.class));
            stopService(new Intent(this, ForegroundWindowPowerOnService.class));
        } catch (Exception ignored) {

        }

        // Register receiver for power disconnected
        if (Preferences.Stop_PowerDisconnected) {
            try {
                // A fresh receiver is registered on every resume and removed again in onPause.
                powerDisconnectedReceiver = new AppReceiver();
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(powerDisconnectedReceiver, intentFilter);
            } catch (Exception ignored) {

            }
        }

        // Preferences are copied into fields on every resume, so changes made in the settings
        // screens apply on return.
        mAlwaysShowThreeSpeedDigits = Preferences.AlwaysShowThreeSpeedDigits;
        mIsSpeedPrecisionEnabled = Preferences.SpeedPrecisionEnabled;
        mSpeedWarningsOffOverride = Preferences.SpeedWarningsOffOverride;

        // day_Night general
        mCal = Calendar.getInstance(TimeZone.getDefault());
        // The day state and the sunrise and sunset times are refreshed on resume. The auto menu
        // choice relies on these times.
        mDayState = misc.getDayState();
        mSunriseTime = misc.SunriseTime();
        mSunsetTime = misc.SunsetTime();



        // set density settings

        mDensityRelatedMultiplier = this.res.getDisplayMetrics().density;
        // An empty suffix is used when segment glow is enabled, otherwise "_n".
        mGlowSuffix = Preferences.ShowSegmentGlowPref ? "" : "_n";
        mFontIndicator = Preferences.FontIndicator;

        initialiseBitmaps();
        SetFilterColourByDayNightAutoSetting();
        // brightness
        setScreenBrightnessByTimeOfDay();
        startClock();
        SwitchScreenMode(Preferences.ScreenMode);
        setRotation(Preferences.Orientation);
        setSpeedUnit(Preferences.SpeedUnit);

        initSoundHelper();
        initView();
        updateValues();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The distance is stored in Preferences rather than in outState, so it persists beyond
            // this instance state.
            Preferences.SaveFloatPreference(this, "mDistanceThisLoggingSession", mDistanceThisLoggingSession);
        } catch (Exception ignored) {

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only theme 0 hides the system UI. It does so 2 seconds after the window gains focus.
        if (mThemeValue == 0) {
            if (hasFocus && mllContainer != null) {
                mllContainer.postDelayed(hideUI, 2000);
            }
        }
    }

    @Override
    public void right2left(View v) {
        // Swipes are ignored while speed touch mode is active.
        if (!mSpeedTouchModeActive) {
            try {
                // The swipe cycle is LITE to MAP to FULL, or LITE straight to FULL when Play
                // services are missing. Any other mode goes back to LITE.
                switch (Preferences.ScreenMode) {
                    case LITE:
                        if (misc.isGooglePlayServicesAvailable(this)) {
                            // We have play services, so switch to map mode on swipe
                            Preferences.ScreenMode = screen.MAP;
                            // Leaving LITE by swipe clears the user-activated flag.
                            mLitespeedModeUserActivated = false;
                            SwitchScreenMode(Preferences.ScreenMode);
                        } else {
                            // We don't have play services, so switch directly to full mode on swipe
                            Preferences.ScreenMode = screen.FULL;
                            mLitespeedModeUserActivated = false;
                            SwitchScreenMode(Preferences.ScreenMode);
                        }
                        break;
                    case MAP:
                        Preferences.ScreenMode = screen.FULL;
                        mLitespeedModeUserActivated = false;
                        SwitchScreenMode(Preferences.ScreenMode);
                        break;
                    default:
                        // Any other mode goes to litespeed mode
                        Preferences.ScreenMode = screen.LITE;
                        // This flag is true only when the user swiped into LITE.
                        mLitespeedModeUserActivated = true;
                        SwitchScreenMode(Preferences.ScreenMode);
                        break;
                }
            } catch (Exception ignored) {

            }
            // The view is rebuilt even if the mode switch threw.
            initView();
            updateValues();
        }
    }

    public void setAverageSpeed() {
        try {
            // average speed
            int AH, AD, AT, ADT, ADU;
            // Worked example for 105.5: AH=1, AD=0, AT=5, ADT=5, ADU=0. For 57.25: AH=0, AD=5,
            // AT=7, ADT=2, ADU=5. The hundredths digit comes from float arithmetic, so it can read
            // one lower than expected.
            float fAverageSpeed = Preferences.AverageSpeed * Preferences.ConversionFactor;
            // Any value of 999 or more shows every digit as 9 instead of wrapping. The hundreds
            // digit is taken modulo 1000.
            if (fAverageSpeed >= 999)
            {
                AH = 9;
                AD = 9;
                AT = 9;
                ADT = 9;
                ADU = 9;
            } else
            {
                AH = (int) (fAverageSpeed % 1000 / 100);
                AD = (int) (fAverageSpeed % 100 / 10);
                AT = (int) (fAverageSpeed % 10);
                ADT = (int) ((fAverageSpeed % 1) * 10);
                ADU = (int) (((fAverageSpeed % 1) * 100) % 10);
            }
            if (mAHiv != null) {
                switch (AH) {
                    case 1:
                        mAHiv.setImageBitmap(mOne);
                        break;
                    case 2:
                        mAHiv.setImageBitmap(mTwo);
                        break;
                    case 3:
                        mAHiv.setImageBitmap(mThree);
                        break;
                    case 4:
                        mAHiv.setImageBitmap(mFour);
                        break;
                    case 5:
                        mAHiv.setImageBitmap(mFive);
                        break;
                    case 6:
                        mAHiv.setImageBitmap(mSix);
                        break;
                    case 7:
                        mAHiv.setImageBitmap(mSeven);
                        break;
                    case 8:
                        mAHiv.setImageBitmap(mEight);
                        break;
                    case 9:
                        mAHiv.setImageBitmap(mNine);
                        break;
                    // A hundreds digit of zero is left blank, so leading zeros are not drawn.
                    default:
                        mAHiv.setImageBitmap(mBlank);
                }
            }
            if (mATiv != null) {
                switch (AD) {
                    case 1:
                        mATiv.setImageBitmap(mOne);
                        break;
                    case 2:
                        mATiv.setImageBitmap(mTwo);
                        break;
                    case 3:
                        mATiv.setImageBitmap(mThree);
                        break;
                    case 4:
                        mATiv.setImageBitmap(mFour);
                        break;
                    case 5:
                        mATiv.setImageBitmap(mFive);
                        break;
                    case 6:
                        mATiv.setImageBitmap(mSix);
                        break;
                    case 7:
                        mATiv.setImageBitmap(mSeven);
                        break;
                    case 8:
                        mATiv.setImageBitmap(mEight);
                        break;
                    case 9:
                        mATiv.setImageBitmap(mNine);
                        break;
                    default:
                        // A zero tens digit is drawn only when a hundreds digit is present. So 105
                        // shows "105", but 5 shows two blanks and then "5".
                        if (fAverageSpeed >= 100) {
                            mATiv.setImageBitmap(mZero);
                        } else {
                            mATiv.setImageBitmap(mBlank);
                        }
                }
            }
            if (mAUiv != null) {
                switch (AT) {
                    case 1:
                        mAUiv.setImageBitmap(mOne);
                        break;
                    case 2:
                        mAUiv.setImageBitmap(mTwo);
                        break;
                    case 3:
                        mAUiv.setImageBitmap(mThree);
                        break;
                    case 4:
                        mAUiv.setImageBitmap(mFour);
                        break;
                    case 5:
                        mAUiv.setImageBitmap(mFive);
                        break;
                    case 6:
                        mAUiv.setImageBitmap(mSix);
                        break;
                    case 7:
                        mAUiv.setImageBitmap(mSeven);
                        break;
                    case 8:
                        mAUiv.setImageBitmap(mEight);
                        break;
                    case 9:
                        mAUiv.setImageBitmap(mNine);
                        break;
                    default:
                        // The units digit is always drawn, even when it is zero, so speeds below 1
                        // read "0".
                        mAUiv.setImageBitmap(mZero);
                }
            }
            // check if need to show this
            if (mADPiv != null && Integer.parseInt(Preferences.defineAvgPrecision) < 1){
                mADPiv.setVisibility(View.GONE);
            }
            // Precision 1 or more shows the decimal point and the tenths digit. Below that, the
            // tenths view is hidden.
            if (mADiv != null && Integer.parseInt(Preferences.defineAvgPrecision) >= 1){
                mADPiv.setImageBitmap(mDecimal);
                switch (ADT) {
                    case 1:
                        mADiv.setImageBitmap(mOne);
                        break;
                    case 2:
                        mADiv.setImageBitmap(mTwo);
                        break;
                    case 3:
                        mADiv.setImageBitmap(mThree);
                        break;
                    case 4:
                        mADiv.setImageBitmap(mFour);
                        break;
                    case 5:
                        mADiv.setImageBitmap(mFive);
                        break;
                    case 6:
                        mADiv.setImageBitmap(mSix);
                        break;
                    case 7:
                        mADiv.setImageBitmap(mSeven);
                        break;
                    case 8:
                        mADiv.setImageBitmap(mEight);
                        break;
                    case 9:
                        mADiv.setImageBitmap(mNine);
                        break;
                    default:
                        mADiv.setImageBitmap(mZero);
                }
            }
            else if(mADiv != null)
            {
                mADiv.setVisibility(View.GONE);
            }
            // The hundredths digit appears only at precision 2 or more.
            if (mAHthiv != null && Integer.parseInt(Preferences.defineAvgPrecision) >= 2) {
                switch (ADU) {
                    case 1:
                        mAHthiv.setImageBitmap(mOne);
                        break;
                    case 2:
                        mAHthiv.setImageBitmap(mTwo);
                        break;
                    case 3:
                        mAHthiv.setImageBitmap(mThree);
                        break;
                    case 4:
                        mAHthiv.setImageBitmap(mFour);
                        break;
                    case 5:
                        mAHthiv.setImageBitmap(mFive);
                        break;
                    case 6:
                        mAHthiv.setImageBitmap(mSix);
                        break;
                    case 7:
                        mAHthiv.setImageBitmap(mSeven);
                        break;
                    case 8:
                        mAHthiv.setImageBitmap(mEight);
                        break;
                    case 9:
                        mAHthiv.setImageBitmap(mNine);
                        break;
                    default:
                        mAHthiv.setImageBitmap(mZero);
                }
            }
            else if(mAHthiv != null)
            {
                mAHthiv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
