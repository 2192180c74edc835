package org.belriro.android.digihudpro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.dialog.BrightnessDialog;
import org.belriro.android.digihudpro.dialog.ColourPickerDialog;
import org.belriro.android.digihudpro.dialog.LitespeedDialog;
import org.belriro.android.digihudpro.dialog.SpeedOffsetDialog;
import org.belriro.android.digihudpro.dialog.SpeedTouchDialog;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.colours;
import org.belriro.android.digihudpro.helpers.misc;

/**
 * Main HUD screen. Most tap and long-tap handlers here do nothing while speed touch mode is
 * active; the long-tap ones then return false, so the event is not consumed.
 */
public class DigiHUDProActivity extends BaseFragmentActivity
        implements SwipeInterface, SensorEventListener, OnMapReadyCallback {

    ColourPickerDialog mCpd;
    int mDarkerFilter;
    /**
     * Chooses whether a picked colour goes into the day slot or the night slot of the HUD or
     * screen filter.
     */
    boolean mIsDayColour = true;
    /**
     * Runs 1 to 10 in button order, from red to white. It keeps its last value when a long-tapped
     * view matches no colour button.
     */
    int mCustomColourIndex = 1;
    Bitmap mSpeedWarningOnOverride, mSpeedWarningOffOverride;
    boolean mSpeedWarningsOffOverride;
    private ImageView mImageSpeedWarning;
    private GoogleMap mGoogleMap;
    int mSelectedColour = Preferences.FilterColour;
    boolean mIsDayBrightness = true;
    private boolean mSpeedTouchModeActive = false;

    float mDistanceThisLoggingSession = 0;

    /**
     * Handles a tap on the Pin save button.
     */
    private void savePinClicked(View v) {
        // A zero in either coordinate counts as having no location, so no pin is written.
        if ((Preferences.PreviousLocationLat != 0) && (Preferences.PreviousLocationLong != 0)) {
            PinsDatabase pinsDatabase = new PinsDatabase(this);
            long result = pinsDatabase.insertPin(Preferences.PreviousLocationLat, Preferences.PreviousLocationLong, Preferences.ProfileId);

            // The insert reports failure as -1.
            if (result != -1) {
                // The first successful save shows the info popup instead of a toast. Dismissing
                // that popup sets the flag, so later saves only show the toast.
                if (!Preferences.ShownPinInfoPopup) {
                    showPinPopupDialog();
                } else {
                    misc.makeShortToast(this, R.string.pin_Added_Message);
                }
            } else {
                misc.makeShortToast(this, R.string.ErrorSavePinData);
            }
        } else {
            misc.makeShortToast(this, R.string.ErrorSavePinData);
        }
    }

    /**
     * Handles a long tap on the Pin save button to open the Pins page.
     */
    private boolean openPinsClicked(View v) {
        Intent intent = new Intent(DigiHUDProActivity.this, Pins.class);
        startActivity(intent);
        return true;
    }

    /**
     * Handles a tap on the profiles button
     */
    private void openProfilesClicked(View v) {
        Intent intent = new Intent(DigiHUDProActivity.this, Profiles.class);
        startActivity(intent);
    }

    /**
     * Handles a tap on the speed warnings override button.
     */
    private void toggleSpeedWarningsOverride(View v) {
        if (mSpeedTouchModeActive) {
            return;
        }
        // The preference takes the negation of the old field value before the field flips, so the
        // two end up equal. Swapping these lines would leave them opposite.
        Preferences.SpeedWarningsOffOverride = !mSpeedWarningsOffOverride;
        mSpeedWarningsOffOverride = !mSpeedWarningsOffOverride;

        if (mSpeedWarningsOffOverride) {
            mImageSpeedWarning.setImageBitmap(mSpeedWarningOffOverride);
            misc.makeShortToast(this, R.string.speedwarningOverrideOffMessage);
        } else {
            mImageSpeedWarning.setImageBitmap(mSpeedWarningOnOverride);
            misc.makeShortToast(this, R.string.speedwarningOverrideOnMessage);
        }
        // The filter is reapplied after the bitmap swap so the new icon takes the current HUD
        // colour.
        mImageSpeedWarning.setColorFilter(Preferences.FilterColour);
    }

    /**
     * Handles a long tap to start/stop logging.
     */
    private boolean toggleLogging(View v) {
        if (mSpeedTouchModeActive) {
            return false;
        }
        // The session distance is cleared both when logging starts and when it stops.
        mDistanceThisLoggingSession = 0.0f;
        Preferences.Logging = !Preferences.Logging;
        if (Preferences.Logging) {
            /* The route id before the increment is the one stored */
            int mRouteId = Preferences.RouteId;
            Preferences.RouteId = mRouteId + 1;
            // With RouteId 5, route 5 is saved to preferences and to the profile, while the
            // in-memory value becomes 6.
            Preferences.SaveIntPreference(getBaseContext(), "mRouteId", mRouteId);
            ProfilesDatabase pd = new ProfilesDatabase(getBaseContext());
            pd.updateProfileColumn("RouteId", mRouteId);
            misc.makeLongToast(this, R.string.loggingRun);
        } else {
            misc.makeLongToast(this, R.string.loggingStop);
        }
        return true;
    }

    /**
     * Handles a tap on the menu button on screen to show the options menu.
     */
    private void openMenuClicked(View v) {
        if (mSpeedTouchModeActive) {
            return;
        }
        // The on-screen button opens the menu only when the touch menu preference is on.
        if (Preferences.TouchMenuEnabledPref) {
            openOptionsMenu();
        }
    }

    /**
     * Handles a long tap on the average speed to reset it
     */
    private boolean onAverageResetLongClick(View view) {
        if (mSpeedTouchModeActive) {
            return false;
        }
        // With confirmation on, the reset happens only on Yes. If building or showing the dialog
        // throws, nothing is reset.
        if (Preferences.ShowConfirmationPref) {
            try {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(DigiHUDProActivity.this);

                builder.setTitle(R.string.aveResetConfirmTitle)
                        .setMessage(R.string.aveResetConfirm)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {

                            // These three are always cleared together, here and in the unconfirmed
                            // branch below. Keep both branches in step.
                            Preferences.AverageSpeed = 0.0f;
                            Preferences.RunningDistance = 0.0f;
                            Preferences.RunningMillis = 0.0f;

                            misc.makeLongToast(DigiHUDProActivity.this, R.string.aveResetDone);
                        });

                builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());

                AlertDialog aboutalert = builder.create();
                aboutalert.show();
            } catch (Exception ignored) {

            }
        } else {
            Preferences.AverageSpeed = 0.0f;
            Preferences.RunningDistance = 0.0f;
            Preferences.RunningMillis = 0.0f;
        }
        // The long tap is consumed even if the user then answers No.
        return true;
    }

    /**
     * Handles a long tap on the VMax (top speed) to reset it
     */
    private boolean onVMaxResetLongClick(View view) {
        if (mSpeedTouchModeActive) {
            return false;
        }
        if (Preferences.ShowConfirmationPref) {
            try {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(DigiHUDProActivity.this);

                builder.setTitle(R.string.vmaxResetConfirmTitle)
                        .setMessage(R.string.vmaxResetConfirm)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            // Matches the unconfirmed reset below. Keep both in step.
                            Preferences.SetVMax(0.0f);

                            misc.makeLongToast(DigiHUDProActivity.this, R.string.vmaxResetDone);
                        });

                builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());

                AlertDialog aboutalert = builder.create();
                aboutalert.show();
            } catch (Exception ignored) {

            }
        } else {
            Preferences.SetVMax(0.0f);
        }
        return true;
    }

    private void onOverlayPermissionResult(ActivityResult result) {
        // Only the live permission state is checked, not the returned result. If overlays are
        // still not allowed, nothing happens.
        if (Settings.canDrawOverlays(this)) {
            openWindowMode();
        }
    }

    /**
     * Handles a tap on the different map type radio button: Normal, Terrain, Hybrid
     */
    private void onMapTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.map_terrain) {
            Preferences.GoogleMapType = GoogleMap.MAP_TYPE_TERRAIN;
        } else if (checkedId == R.id.map_hybrid) {
            Preferences.GoogleMapType = GoogleMap.MAP_TYPE_HYBRID;
        } else {
            // Any id other than terrain or hybrid falls back to the normal map.
            Preferences.GoogleMapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        // mGoogleMap must already be set by the map-ready callback, or this throws.
        mGoogleMap.setMapType(Preferences.GoogleMapType);
        Preferences.SaveIntPreference(getApplicationContext(), "mGoogleMapType", Preferences.GoogleMapType);
    }

    /**
     * Handles a tap on one of the custom colour set buttons in the colour picker choice dialog
     */
    private void onColourSelected(boolean isHudColor, View v) {
        int viewId = v.getId();
        // True edits the HUD filter colour set, false the screen filter set. An unmatched id
        // leaves the current colour as it is, but it is still copied into the day or night slot.
        if (isHudColor) {
            boolean dayBrightness = mIsDayColour;
            if (viewId == R.id.buttonRed) {
                Preferences.FilterColour = Preferences.CustomColour1;
            } else if (viewId == R.id.buttonOrange) {
                Preferences.FilterColour = Preferences.CustomColour2;
            } else if (viewId == R.id.buttonYellow) {
                Preferences.FilterColour = Preferences.CustomColour3;
            } else if (viewId == R.id.buttonGreen) {
                Preferences.FilterColour = Preferences.CustomColour4;
            } else if (viewId == R.id.buttonBlue) {
                Preferences.FilterColour = Preferences.CustomColour5;
            } else if (viewId == R.id.buttonCyan) {
                Preferences.FilterColour = Preferences.CustomColour6;
            } else if (viewId == R.id.buttonMagenta) {
                Preferences.FilterColour = Preferences.CustomColour7;
            } else if (viewId == R.id.buttonApple) {
                Preferences.FilterColour = Preferences.CustomColour8;
            } else if (viewId == R.id.buttonGrey) {
                Preferences.FilterColour = Preferences.CustomColour9;
            } else if (viewId == R.id.buttonWhite) {
                Preferences.FilterColour = Preferences.CustomColour10;
            }
            if (dayBrightness) {
                Preferences.FilterDayColour = Preferences.FilterColour;
            } else {
                Preferences.FilterNightColour = Preferences.FilterColour;
            }
        } else {
            boolean dayBrightness = mIsDayColour;
            if (viewId == R.id.buttonRed) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour1;
            } else if (viewId == R.id.buttonOrange) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour2;
            } else if (viewId == R.id.buttonYellow) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour3;
            } else if (viewId == R.id.buttonGreen) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour4;
            } else if (viewId == R.id.buttonBlue) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour5;
            } else if (viewId == R.id.buttonCyan) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour6;
            } else if (viewId == R.id.buttonMagenta) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour7;
            } else if (viewId == R.id.buttonApple) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour8;
            } else if (viewId == R.id.buttonGrey) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour9;
            } else if (viewId == R.id.buttonWhite) {
                Preferences.ScreenFilterColour = Preferences.CustomScreenColour10;
            }
            if (dayBrightness) {
                Preferences.ScreenFilterDayColour = Preferences.ScreenFilterColour;
            } else {
                Preferences.ScreenFilterNightColour = Preferences.ScreenFilterColour;
            }
        }

        /* Update alpha also */
        mDarkerFilter = colours.alphaFilter(Preferences.FilterColour, 0.3f);

        /* Apply immediately */
        initView();
        // The view is redrawn before saving, and the dialog is dismissed last.
        updateValues();
        updateDigitalClock();

        /* Store for later */
        Preferences.Save(this);

        /* Close */
        mCpd.dismiss();
    }

    /**
     * Handles a long tap on one of the custom colour set buttons in the colour picker choice dialog
     * to edit that custom colour
     */
    private boolean onColourButtonSelected(boolean isHudColor, View v) {
        if (isHudColor) {
            // This defaults to the current colour, in case the view matches no custom button.
            mSelectedColour = Preferences.FilterColour;
            if (v.getId() == R.id.buttonRed) {
                mSelectedColour = Preferences.CustomColour1;
                mCustomColourIndex = 1;
            } else if (v.getId() == R.id.buttonOrange) {
                mSelectedColour = Preferences.CustomColour2;
                mCustomColourIndex = 2;
            } else if (v.getId() == R.id.buttonYellow) {
                mSelectedColour = Preferences.CustomColour3;
                mCustomColourIndex = 3;
            } else if (v.getId() == R.id.buttonGreen) {
                mSelectedColour = Preferences.CustomColour4;
                mCustomColourIndex = 4;
            } else if (v.getId() == R.id.buttonBlue) {
                mSelectedColour = Preferences.CustomColour5;
                mCustomColourIndex = 5;
            } else if (v.getId() == R.id.buttonCyan) {
                mSelectedColour = Preferences.CustomColour6;
                mCustomColourIndex = 6;
            } else if (v.getId() == R.id.buttonMagenta) {
                mSelectedColour = Preferences.CustomColour7;
                mCustomColourIndex = 7;
            } else if (v.getId() == R.id.buttonApple) {
                mSelectedColour = Preferences.CustomColour8;
                mCustomColourIndex = 8;
            } else if (v.getId() == R.id.buttonGrey) {
                mSelectedColour = Preferences.CustomColour9;
                mCustomColourIndex = 9;
            } else if (v.getId() == R.id.buttonWhite) {
                mSelectedColour = Preferences.CustomColour10;
                mCustomColourIndex = 10;
            }
        } else {
            mSelectedColour = Preferences.ScreenFilterColour;
            if (v.getId() == R.id.buttonRed) {
                mSelectedColour = Preferences.CustomScreenColour1;
                mCustomColourIndex = 1;
            } else if (v.getId() == R.id.buttonOrange) {
                mSelectedColour = Preferences.CustomScreenColour2;
                mCustomColourIndex = 2;
            } else if (v.getId() == R.id.buttonYellow) {
                mSelectedColour = Preferences.CustomScreenColour3;
                mCustomColourIndex = 3;
            } else if (v.getId() == R.id.buttonGreen) {
                mSelectedColour = Preferences.CustomScreenColour4;
                mCustomColourIndex = 4;
            } else if (v.getId() == R.id.buttonBlue) {
                mSelectedColour = Preferences.CustomScreenColour5;
                mCustomColourIndex = 5;
            } else if (v.getId() == R.id.buttonCyan) {
                mSelectedColour = Preferences.CustomScreenColour6;
                mCustomColourIndex = 6;
            } else if (v.getId() == R.id.buttonMagenta) {
                mSelectedColour = Preferences.CustomScreenColour7;
                mCustomColourIndex = 7;
            } else if (v.getId() == R.id.buttonApple) {
                mSelectedColour = Preferences.CustomScreenColour8;
                mCustomColourIndex = 8;
            } else if (v.getId() == R.id.buttonGrey) {
                mSelectedColour = Preferences.CustomScreenColour9;
                mCustomColourIndex = 9;
            } else if (v.getId() == R.id.buttonWhite) {
                mSelectedColour = Preferences.CustomScreenColour10;
                mCustomColourIndex = 10;
            }
        }

        // The custom picker opens before the choice dialog is dismissed.
        CustomColourPicker(mSelectedColour, isHudColor);
        mCpd.dismiss();
        return true;
    }

    /**
     * Handles a tap on the cancel button in the colour picker choice dialog
     */
    private void dismissColourPicker(View v) {
        mCpd.dismiss();
    }

    /**
     * Litespeed switch handler. It only sets the in-memory flag and does not save it.
     */
    private static void setLitespeedModeEnabled(CompoundButton buttonView, boolean isChecked) {
        Preferences.LitespeedModeEnabled = isChecked;
    }

    /**
     * Handles a tap on the Ok button of the Litespeed dialog
     */
    private void onLitespeedOkClicked(LitespeedDialog dialog, View v) {
        // The threshold is saved as soon as Ok is tapped.
        Preferences.LitespeedThreshold = dialog.GetLitespeed();
        Preferences.SaveFloatPreference(getApplicationContext(), "mLitespeedThreshold", Preferences.LitespeedThreshold);
        dialog.dismiss();
    }

    /**
     * Handles a tap on the Cancel button of the Litespeed dialog
     */
    private static void onLitespeedCancelClicked(LitespeedDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Handles a tap on the use device brightness switch
     */
    private void onBrightnessSwitchChanged(SeekBar seekBar, CompoundButton buttonView, boolean isChecked) {
        // With device brightness on, the level comes from the time-of-day setting instead of the
        // slider.
        if (isChecked) {
            Preferences.UseDeviceBrightness = true;
            setScreenBrightnessByTimeOfDay();
        } else {
            Preferences.UseDeviceBrightness = false;
            // Progress is divided by 100 as a float, so progress 75 gives 0.75.
            float brightness = seekBar.getProgress();
            boolean dayBrightness = mIsDayBrightness;

            if (dayBrightness) {
                Preferences.DayBrightness = brightness / 100;
            } else {
                Preferences.NightBrightness = brightness / 100;
            }
            // The change applies at once but is not saved. Saving happens only in the Ok handler
            // below.
            updateScreenBrightness(dayBrightness ? Preferences.DayBrightness : Preferences.NightBrightness);
        }
    }

    /**
     * Handles a tap on the Ok button of the dialog to set the brightness
     */
    private void onBrightnessDialogOk(BrightnessDialog dialog, View v) {
        dialog.dismiss();
        // All three brightness values are saved on Ok, changed or not.
        Preferences.SaveFloatPreference(this, "mDayBrightness", Preferences.DayBrightness);
        Preferences.SaveFloatPreference(this, "mNightBrightness", Preferences.NightBrightness);
        Preferences.SaveBooleanPreference(this, "mUseDeviceBrightness", Preferences.UseDeviceBrightness);
        setScreenBrightnessByTimeOfDay();
    }

    /**
     * Seek bar position 20 means a 0 % offset, so this resets the dialog to no offset.
     */
    private static void resetSpeedOffset(SeekBar seekBar, TextView textView, View v) {
        seekBar.setProgress(20);
        if (textView != null)
            textView.setText("0 %");
        Preferences.SpeedOffsetPC = 0.0f;
    }

    private void onSpeedOffsetOkClicked(SpeedOffsetDialog dialog, SeekBar seekBar, View v) {
        dialog.dismiss();
        // The offset is the progress minus 20. For example, progress 35 gives +15 % and progress 0
        // gives -20 %.
        Preferences.SpeedOffsetPC = seekBar.getProgress() - 20;
        // The new offset is saved first, then the speed unit is set again so the shown speed uses
        // it.
        Preferences.SaveFloatPreference(getApplicationContext(), "mSpeedOffsetPC", Preferences.SpeedOffsetPC);

        /* Update speed */
        setSpeedUnit(Preferences.SpeedUnit);
    }

    private static void onSpeedOffsetResetClicked(SpeedOffsetDialog dialog, SeekBar seekBar, TextView distanceOffsetText, View v) {
        dialog.dismiss();
        // The seek bar goes back to the saved offset plus 20, dropping the unsaved slider change.
        seekBar.setProgress((int) (Preferences.SpeedOffsetPC + 20));
        distanceOffsetText.setText((Preferences.SpeedOffsetPC + 20) + " %");
    }

    /**
     * Speed touch switch handler. It only sets the in-memory flag and does not save it.
     */
    private static void setSpeedTouchMode(CompoundButton buttonView, boolean isChecked) {
        Preferences.SpeedTouchMode = isChecked;
    }

    private void onSpeedTouchOkClicked(SpeedTouchDialog dialog, View v) {
        Preferences.SpeedTouchThreshold = dialog.GetSpeedTouch();
        Preferences.SaveFloatPreference(getApplicationContext(), "mSpeedTouchThreshold", Preferences.SpeedTouchThreshold);
        // The speed touch bitmap is rebuilt after the new threshold is stored.
        SetSpeedTouchBitmap();
        dialog.dismiss();
    }

    /**
     * The choice is recorded in the caller's bundle. Acceptance is saved so the flag persists.
     */
    private void onDisclaimerAccepted(Bundle bundle, DialogInterface dialog, int which) {
        bundle.putString("action_performed", "Accepted");
        Preferences.HasAcceptedDisclaimer = true;
        Preferences.SaveBooleanPreference(getApplicationContext(), "mHasAcceptedDisclaimer", Preferences.HasAcceptedDisclaimer);
        dialog.dismiss();
    }

    /**
     * Nothing is saved, so the acceptance flag stays as it was, and the activity closes.
     */
    private void onDisclaimerDeclined(Bundle bundle, DialogInterface dialog, int which) {
        bundle.putString("action_performed", "Declined");
        finish();
    }

    /**
     * After this is saved, pin saves show a toast instead of the popup.
     */
    private void onPinPopupDismissed(DialogInterface dialog, int which) {
        Preferences.ShownPinInfoPopup = true;
        Preferences.SaveBooleanPreference(getApplicationContext(), "mShownPinInfoPopup", Preferences.ShownPinInfoPopup);
        dialog.dismiss();
    }

    /**
     * Stores the version code the notice was dismissed under.
     */
    private void onWhatsNewDismissed(PackageInfo pi, DialogInterface dialog, int which) {
        Preferences.LastRunVersionCode = pi.versionCode;
        Preferences.SaveIntPreference(this, "mLastRunVersionCode", Preferences.LastRunVersionCode);
        dialog.dismiss();
    }

    /**
     * Both answers check location permission first and mark the choice as made. Only the enabled
     * flag differs between Yes and No.
     */
    private void onWindowModeYes(Bundle bundle, DialogInterface dialog, int which) {
        bundle.putString("action_performed", "YES");
        checkForegroundLocationPermission();
        Preferences.BackgroundRunningChosen = true;
        Preferences.SaveBooleanPreference(getApplicationContext(), "backgroundRunningChosenPref", Preferences.BackgroundRunningChosen);
        Preferences.BackgroundRunningEnabled = true;
        Preferences.SaveBooleanPreference(getApplicationContext(), "backgroundRunningEnabledPref", Preferences.BackgroundRunningEnabled);
        dialog.dismiss();
    }

    /**
     * Same as Yes, except background running is stored as disabled.
     */
    private void onWindowModeNo(Bundle bundle, DialogInterface dialog, int which) {
        bundle.putString("action_performed", "NO");
        checkForegroundLocationPermission();
        Preferences.BackgroundRunningChosen = true;
        Preferences.SaveBooleanPreference(getApplicationContext(), "backgroundRunningChosenPref", Preferences.BackgroundRunningChosen);
        Preferences.BackgroundRunningEnabled = false;
        Preferences.SaveBooleanPreference(getApplicationContext(), "backgroundRunningEnabledPref", Preferences.BackgroundRunningEnabled);
        dialog.dismiss();
    }

}
