/*
 * Shows the driving statistics held in the shared Preferences state (speed, odometer, three trips,
 * session and all-time top speed, average speed, sunrise and sunset) converted into the chosen
 * unit, plus satellite and fix status, and lets the user edit and save the stored figures.
 * onResume restores Preferences, picks the unit factors, binds the views and renders; the GPS
 * callbacks then refresh the text and the satellite icon. Through the options menu, Edit hides the
 * text views behind editors and stops the clock, and Save or Cancel brings the text views back and
 * restarts it. Save writes the stored units back to SharedPreferences and to the current profile
 * row, then restores and renders again.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

public class StatsActivity extends BaseAppCompatActivity {

    /**
     * Opaque ARGB tint put on the inactive satellite icon in onResume; when a fix is later lost,
     * the tint comes from Preferences.FilterColour instead.
     */
    public static final int mFilterColour = 0xFF00FFFF;

    private String mDistanceUnitString;
    private String mSpeedUnitString;

    private EditText mEtOdometerEdit;
    private EditText mEtTrip1Edit;
    private EditText mEtTrip2Edit;
    private EditText mEtTrip3Edit;
    private EditText mEtVmaxEdit;
    private EditText mEtAllTimeVMaxEdit;

    private TextView mTvSpeedValue;
    private TextView mTvOdometerValue;
    private TextView mTvTrip1Value;
    private TextView mTvTrip2Value;
    private TextView mTvTrip3Value;
    private TextView mTvVmaxValue;
    private TextView mTvAllTimeVMaxValue;
    private TextView mTvAverageValue;
    private TextView mTvSunriseValue;
    private TextView mTvSunsetValue;
    /**
     * Display-unit copies kept by DisplayConvertedValues so that ShowEditableControls can seed the
     * editors with the figures the user is currently seeing.
     */
    private double mConvertedOdometerReading;
    private float mConvertedTripDistance;
    private float mConvertedTripDistance2;
    private float mConvertedTripDistance3;
    private float mConvertedMaxSpeed;
    private float mConvertedAllTimeMaxSpeed;
    /**
     * Multiplier from stored speed to display speed, chosen in onResume from
     * Preferences.SpeedUnit. SaveValues divides by it to go back to stored speed.
     */
    private float mConvFactor;
    /**
     * Clock thread and its runnable are created together by StartClock and cleared together by
     * StopClock. StartClock does nothing while the runnable is set, so a second call cannot start
     * a second thread.
     */
    private Thread mClockThread = null;
    private Runnable mClockrunnable;
    private long mSunriseTime;
    private long mSunsetTime;

    private TextView mSatData;
    private TextView mSatDataUnavailable;
    private ImageView mImageSat;
    /**
     * Remembers the last fix state so the "acquired" and "lost" toasts appear only when the state
     * changes, not on every satellite update.
     */
    private boolean mIsGPSFix = false;

    /**
     * Decoded again on every onResume. UpdateLocationValues compares the icon's bitmap to these by
     * reference, so the icon must be set from these same instances.
     */
    private static Bitmap msat_active;
    private static Bitmap msat_active_mock;
    private static Bitmap msat_inactive;

    private String mLengthUnit;
    private float mSNR = 0;
    private int mSatellitesUsedInFix = 0;

    private boolean isEditing = false;
    private Resources res;

    /**
     * 24-hour hours and minutes, applied to the epoch-millisecond sunrise and sunset times read in
     * onResume.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Distances are divided by Preferences.DistanceConversionFactor and speeds are multiplied by
     * mConvFactor. A NaN result, such as 0/0, shows as 0. With a factor of 1000, a stored 12345
     * shows as "12.35" plus the distance unit. Each view is null-checked because the layout may
     * leave some of them out.
     */
    private void DisplayConvertedValues() {

        // The current speed has no NaN guard, unlike the other figures.
        float speed = Preferences.CurrentSpeed * mConvFactor;
        mConvertedOdometerReading = Double.isNaN(Preferences.OdometerReading / Preferences.DistanceConversionFactor) ? 0 : Preferences.OdometerReading / Preferences.DistanceConversionFactor;
        mConvertedTripDistance = Float.isNaN(Preferences.TripDistance / Preferences.DistanceConversionFactor) ? 0 : Preferences.TripDistance / Preferences.DistanceConversionFactor;
        mConvertedTripDistance2 = Float.isNaN(Preferences.TripDistance2 / Preferences.DistanceConversionFactor) ? 0 : Preferences.TripDistance2 / Preferences.DistanceConversionFactor;
        mConvertedTripDistance3 = Float.isNaN(Preferences.TripDistance3 / Preferences.DistanceConversionFactor) ? 0 : Preferences.TripDistance3 / Preferences.DistanceConversionFactor;
        mConvertedMaxSpeed = Float.isNaN(Preferences.VMax * mConvFactor) ? 0 : Preferences.VMax * mConvFactor;
        mConvertedAllTimeMaxSpeed = Float.isNaN(Preferences.AllTimeVMax * mConvFactor) ? 0 : Preferences.AllTimeVMax * mConvFactor;
        float mConvertedAverageSpeed = Float.isNaN(Preferences.AverageSpeed * mConvFactor) ? 0 : Preferences.AverageSpeed * mConvFactor;

        if (mTvSpeedValue != null)
            mTvSpeedValue.setText(String.format(Locale.getDefault(), "%.2f %s", speed, mSpeedUnitString));

        if (mTvOdometerValue != null)
            mTvOdometerValue.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedOdometerReading, mDistanceUnitString));

        if (mTvTrip1Value != null)
            mTvTrip1Value.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedTripDistance, mDistanceUnitString));

        if (mTvTrip2Value != null)
            mTvTrip2Value.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedTripDistance2, mDistanceUnitString));

        if (mTvTrip3Value != null)
            mTvTrip3Value.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedTripDistance3, mDistanceUnitString));

        if (mTvVmaxValue != null)
            mTvVmaxValue.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedMaxSpeed, mSpeedUnitString));

        if (mTvAllTimeVMaxValue != null)
            mTvAllTimeVMaxValue.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedAllTimeMaxSpeed, mSpeedUnitString));

        if (mTvAverageValue != null)
            mTvAverageValue.setText(String.format(Locale.getDefault(), "%.2f %s", mConvertedAverageSpeed, mSpeedUnitString));

        if (mTvSunriseValue != null) {
            mTvSunriseValue.setText(String.format(Locale.getDefault(), "%s", dateFormatter.format(mSunriseTime)));
        }

        if (mTvSunsetValue != null) {
            mTvSunsetValue.setText(String.format(Locale.getDefault(), "%s", dateFormatter.format(mSunsetTime)));
        }
    }

    /**
     * Converts each visible editor back to stored units: distances are multiplied by the distance
     * factor and speeds divided by mConvFactor. It then writes the keys that Preferences uses and
     * copies the result into the active profile. A blank or malformed entry throws from the parse
     * before apply, and the exception reaches the caller.
     */
    private void SaveValues() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = settings.edit();

        if ((mEtOdometerEdit != null) && (mEtOdometerEdit.getVisibility() == View.VISIBLE)) {

            // Odometer is a double, and SharedPreferences has no double type, so it is stored as
            // the raw 64-bit pattern under a long key.
            Preferences.OdometerReading = (Double.parseDouble(String.valueOf(mEtOdometerEdit.getText())) * Preferences.DistanceConversionFactor);
            editor.putLong("mOdometerReading", Double.doubleToRawLongBits(Preferences.OdometerReading));
        }

        if ((mEtTrip1Edit != null) && (mEtTrip1Edit.getVisibility() == View.VISIBLE)) {

            Preferences.TripDistance = (Float.parseFloat(String.valueOf(mEtTrip1Edit.getText())) * Preferences.DistanceConversionFactor);
            editor.putFloat("mTripDistance", Preferences.TripDistance);
        }

        if ((mEtTrip2Edit != null) && (mEtTrip2Edit.getVisibility() == View.VISIBLE)) {

            Preferences.TripDistance2 = (Float.parseFloat(String.valueOf(mEtTrip2Edit.getText())) * Preferences.DistanceConversionFactor);
            editor.putFloat("mTripDistance2", Preferences.TripDistance2);
        }

        if ((mEtTrip3Edit != null) && (mEtTrip3Edit.getVisibility() == View.VISIBLE)) {

            Preferences.TripDistance3 = (Float.parseFloat(String.valueOf(mEtTrip3Edit.getText())) * Preferences.DistanceConversionFactor);
            editor.putFloat("mTripDistance3", Preferences.TripDistance3);
        }

        if ((mEtVmaxEdit != null) && (mEtVmaxEdit.getVisibility() == View.VISIBLE)) {

            // Speeds go through the Preferences setters, and the stored field is read back
            // afterwards, so any adjustment made by the setter is what gets persisted.
            Preferences.SetVMax((Float.parseFloat(String.valueOf(mEtVmaxEdit.getText()))) / mConvFactor);
            editor.putFloat("mVMax", Preferences.VMax);
        }

        if ((mEtAllTimeVMaxEdit != null) && (mEtAllTimeVMaxEdit.getVisibility() == View.VISIBLE)) {

            Preferences.SetAlltimeVMax((Float.parseFloat(String.valueOf(mEtAllTimeVMaxEdit.getText()))) / mConvFactor);
            editor.putFloat("mAllTimeVMax", Preferences.AllTimeVMax);
        }

        // apply commits asynchronously. The static Preferences fields already hold the new values,
        // so the screen does not wait on the write.
        editor.apply();
        misc.makeShortToast(this, "Saved");

        // Copies the just-saved Preferences into the profile identified by Preferences.ProfileId,
        // so switching profiles later keeps the edited figures.
        ProfilesDatabase pdb = new ProfilesDatabase(this);
        pdb.updateProfileFromPreferences(Preferences.ProfileId);

        // Restores Preferences from storage, then renders again, so the text views show the values
        // as they were persisted rather than the raw entries.
        Preferences.Restore(this); //ensure we are up to date
        DisplayConvertedValues();
    }

    @SuppressLint("DefaultLocale")
    private void ShowEditableControls() {

        // Editors are seeded with two-decimal display values, with a point as the parsing in
        // SaveValues expects. Saving an untouched field can therefore move the stored value by up
        // to 0.005 display units.
        if (mEtOdometerEdit != null) {

            mEtOdometerEdit.setVisibility(View.VISIBLE);
            mEtOdometerEdit.setText(String.format(Locale.ROOT, "%.2f", mConvertedOdometerReading));
            mTvOdometerValue.setVisibility(View.GONE);
        }

        if (mEtTrip1Edit != null) {

            mEtTrip1Edit.setVisibility(View.VISIBLE);
            mEtTrip1Edit.setText(String.format(Locale.ROOT, "%.2f", mConvertedTripDistance));
            mTvTrip1Value.setVisibility(View.GONE);
        }

        if (mEtTrip2Edit != null) {

            mEtTrip2Edit.setVisibility(View.VISIBLE);
            mEtTrip2Edit.setText(String.format(Locale.ROOT, "%.2f", mConvertedTripDistance2));
            mTvTrip2Value.setVisibility(View.GONE);
        }

        if (mEtTrip3Edit != null) {

            mEtTrip3Edit.setVisibility(View.VISIBLE);
            mEtTrip3Edit.setText(String.format(Locale.ROOT, "%.2f", mConvertedTripDistance3));
            mTvTrip3Value.setVisibility(View.GONE);
        }

        if (mEtVmaxEdit != null) {

            mEtVmaxEdit.setVisibility(View.VISIBLE);
            mEtVmaxEdit.setText(String.format(Locale.ROOT, "%.2f", mConvertedMaxSpeed));
            mTvVmaxValue.setVisibility(View.GONE);
        }

        if (mEtAllTimeVMaxEdit != null) {

            mEtAllTimeVMaxEdit.setVisibility(View.VISIBLE);
            mEtAllTimeVMaxEdit.setText(String.format(Locale.ROOT, "%.2f", mConvertedAllTimeMaxSpeed));
            mTvAllTimeVMaxValue.setVisibility(View.GONE);
        }

        // The clock is stopped while editing. ShowNonEditableControls starts it again on Save or
        // Cancel.
        StopClock();
    }

    /**
     * Opens the system location settings screen. Any failure to launch it, for example no activity
     * to handle the intent, is swallowed.
     */
    private void ShowGpsOptions() {

        try {

            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(gpsOptionsIntent);

        } catch (Exception e) {

        }
    }

    /**
     * Reverses ShowEditableControls: it closes the keyboard, hides each editor, shows its text
     * view again and restarts the clock. The text views still hold whatever DisplayConvertedValues
     * last wrote.
     */
    private void ShowNonEditableControls() {
        misc.hideKeyboard(this);
        if (mEtOdometerEdit != null) {

            mEtOdometerEdit.setVisibility(View.GONE);
            mTvOdometerValue.setVisibility(View.VISIBLE);
        }

        if (mEtTrip1Edit != null) {

            mEtTrip1Edit.setVisibility(View.GONE);
            mTvTrip1Value.setVisibility(View.VISIBLE);
        }

        if (mEtTrip2Edit != null) {

            mEtTrip2Edit.setVisibility(View.GONE);
            mTvTrip2Value.setVisibility(View.VISIBLE);
        }

        if (mEtTrip3Edit != null) {

            mEtTrip3Edit.setVisibility(View.GONE);
            mTvTrip3Value.setVisibility(View.VISIBLE);
        }

        if (mEtVmaxEdit != null) {

            mEtVmaxEdit.setVisibility(View.GONE);
            mTvVmaxValue.setVisibility(View.VISIBLE);
        }

        if (mEtAllTimeVMaxEdit != null) {

            mEtAllTimeVMaxEdit.setVisibility(View.GONE);
            mTvAllTimeVMaxValue.setVisibility(View.VISIBLE);
        }

        StartClock();
    }

    /**
     * Builds a new DigitalTimer thread and starts it only when no runnable exists. onResume calls
     * this and may then call ShowNonEditableControls, and that second call is a no-op.
     */
    private void StartClock() {

        try {

            if (mClockrunnable == null) {
                mClockrunnable = new DigitalTimer(this);

                if (mClockThread == null) {

                    mClockThread = new Thread(mClockrunnable);
                }

                // A Thread can be started only once, so StopClock discards both objects and the
                // next start builds new ones.
                if (!mClockThread.isAlive()) {

                    mClockThread.start();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Interrupts the running thread, if any, and clears both references so that StartClock will
     * create a fresh pair.
     */
    private void StopClock() {

        try {

            if (mClockThread.isAlive()) {

                mClockThread.interrupt();
            }

            mClockrunnable = null;
            mClockThread = null;

        } catch (Exception e) {

        }
    }

    @SuppressLint("SetTextI18n")
    private void UpdateSatelliteTextView() {

        if (mSatData == null) return;

        // The resource string marks its format specifiers with "|", and these are turned into "%"
        // before formatting. Accuracy and altitude are shown in metres for kph, otherwise
        // multiplied by FEET_CONVERSION, and are truncated to whole numbers. The bearing is
        // followed by a degree sign.
        String s = String.format(getString(R.string.statsCommonData).replace("|", "%"),
                (int) (Preferences.SpeedUnit == R.string.kph ? Preferences.Accuracy : Preferences.Accuracy * constantValues.FEET_CONVERSION),
                mLengthUnit, Preferences.WorkingLocationLat, Preferences.WorkingLocationLong, Preferences.Bearing, (char) 0x00B0,
                (int) (Preferences.SpeedUnit == R.string.kph ? Preferences.AltitudeReading : Preferences.AltitudeReading * constantValues.FEET_CONVERSION), mLengthUnit);

        // Mock locations get a plain title. Real fixes show the satellite count and the SNR,
        // truncated to an integer, where anything above 100 shows as ">100". For example, 100.9
        // shows as "100" and 101.2 shows as ">100".
        if ((Preferences.LatestLocation != null) & Preferences.IsFromMockProvider)
            mSatData.setText(String.format("%s%s", getString(R.string.statsUsingMockDataTitle), s));
        else
            mSatData.setText(String.format(getString(R.string.statsUsingSatellitesTitle).replace("|", "%"), mSatellitesUsedInFix, (int) (mSNR) > 100 ? ">100" : String.valueOf((int) (mSNR))) + s);
    }

    /**
     * Non-cancelable, so back does not dismiss it; only Turn On, which opens location settings, or
     * Cancel closes it. It uses res, so it needs onCreate to have run.
     */
    public void CreateGpsDisabledAlert() {

        try {

            AlertDialog.Builder gpsDisabledAlertDialogBuilder = new AlertDialog.Builder(this);

            gpsDisabledAlertDialogBuilder.setTitle(R.string.gpsDisabled)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(res.getString(R.string.gpsTurnOn),
                            (dialog, id) -> ShowGpsOptions());

            gpsDisabledAlertDialogBuilder.setNegativeButton(res.getString(R.string.gpsCancel),
                    (dialog, id) -> dialog.cancel());

            AlertDialog gpsDisabledAlertDialog = gpsDisabledAlertDialogBuilder.create();
            gpsDisabledAlertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Both GPS callbacks only toast the given message, and only when the user has enabled GPS
     * notices.
     */
    public void GPSDisabled(int id) {

        if (Preferences.ShowGPSDialogPref) {

            misc.makeLongToast(this, id);
        }
    }

    public void GPSEnabled(int id) {

        if (Preferences.ShowGPSDialogPref) {

            misc.makeLongToast(this, id);
        }
    }

    /**
     * Refreshes the text first, then swaps the icon to the mock bitmap when the fix comes from a
     * mock provider and the satellite icon preference is not "0". The reference check skips work
     * when the mock icon is already shown. The satellite details are revealed the first time this
     * happens.
     */
    public void UpdateLocationValues() {

        UpdateSatelliteTextView();
        DisplayConvertedValues();

        if ((mImageSat != null) && Preferences.IsFromMockProvider && !Preferences.defineSatelliteIcon.equals("0")) {

            // The cast relies on the icon having been set through setImageBitmap, which onResume
            // does before any update.
            if (((BitmapDrawable) mImageSat.getDrawable()).getBitmap() != msat_active_mock) {

                mImageSat.setImageBitmap(msat_active_mock);
                mImageSat.setColorFilter(Color.rgb(0, 255, 0));

                if (mSatData.getVisibility() == View.GONE) {

                    mSatData.setVisibility(View.VISIBLE);
                    mSatDataUnavailable.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the latest SNR and used-satellite count for UpdateSatelliteTextView. The first update
     * reveals the details and hides the "unavailable" text. Any count above zero counts as a fix.
     */
    public void UpdateSatelliteIconStatus(float snr, int fixes) {

        mSNR = snr;
        mSatellitesUsedInFix = fixes;

        try {
            if (mImageSat != null) {

                if (mSatData.getVisibility() == View.GONE) {

                    mSatData.setVisibility(View.VISIBLE);
                    mSatDataUnavailable.setVisibility(View.GONE);
                }

                if (mSatellitesUsedInFix > 0) {

                    if (!mIsGPSFix) {

                        misc.makeLongToast(this, "GPS fix acquired");
                    }

                    mIsGPSFix = true;
                    mImageSat.setImageBitmap(msat_active);

                    // Colour ladder by SNR: 35 and above is green, above 30 is yellow-green, above
                    // 20 is yellow, above 16 is orange, and anything else is red. For example, an
                    // SNR of exactly 30 fails "> 30", passes "> 20" and shows yellow.
                    if (mSNR >= 35) {
                        mImageSat.setColorFilter(Color.rgb(0, 255, 0));
                    } else if (mSNR > 30) {
                        mImageSat.setColorFilter(Color.rgb(210, 255, 0));
                    } else if (mSNR > 20) {
                        mImageSat.setColorFilter(Color.rgb(255, 255, 0));
                    } else if (mSNR > 16) {
                        mImageSat.setColorFilter(Color.rgb(255, 132, 0));
                    } else {
                        mImageSat.setColorFilter(Color.rgb(255, 0, 0));
                    }

                } else {

                    // With no satellites in the fix, the icon goes inactive. The "lost" toast
                    // shows only if a fix was held before, so a first report of zero stays silent.
                    if (mIsGPSFix) {

                        misc.makeLongToast(this, "GPS fix lost");
                    }

                    mIsGPSFix = false;
                    mImageSat.setImageBitmap(msat_inactive);
                    mImageSat.setColorFilter(Preferences.FilterColour);
                }

                UpdateSatelliteTextView();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Resources are cached once here for the string and bitmap lookups in onResume and the
        // alert dialog.
        res = getResources();
        setContentView(R.layout.stats_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.edit_stats_menu, menu);

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == R.id.stats_Edit) {

                // Each branch changes isEditing before invalidateOptionsMenu, so
                // onPrepareOptionsMenu shows the right set of items.
                isEditing = true;
                ShowEditableControls();
            } else if (item.getItemId() == R.id.statsEditing_Save) {

                SaveValues();
                // A value that cannot be read stops the save above and keeps the editors open.
                isEditing = false;
                ShowNonEditableControls();
            } else if (item.getItemId() == R.id.statsEditing_Cancel) {

                isEditing = false;
                ShowNonEditableControls();
            }

            invalidateOptionsMenu();

        } catch (Exception e) {

        }

        // The selection is still passed to the superclass, so items the superclass handles keep
        // working.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // Preferences are saved and the clock thread stopped whenever the screen leaves the
        // foreground. onResume restores and restarts both.
        super.onPause();
        Preferences.Save(this);
        StopClock();
    }

    /**
     * Edit is offered only outside editing, and Save and Cancel only during it. The three item ids
     * must exist in edit_stats_menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.stats_Edit).setVisible(!isEditing);
        menu.findItem(R.id.statsEditing_Save).setVisible(isEditing);
        menu.findItem(R.id.statsEditing_Cancel).setVisible(isEditing);
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onResume() {

        super.onResume();

        setScreenBrightnessByTimeOfDay();
        StartClock();

        // Restore has to run before the unit is chosen and before anything is rendered, because
        // both read the static Preferences fields.
        Preferences.Restore(this);

        // Kph pairs with metres for accuracy and altitude. Both kts and any other unit, including
        // mph, use feet.
        if (Preferences.SpeedUnit == R.string.kph) {

            mConvFactor = constantValues.KPH_CONVERSION;
            mLengthUnit = res.getString(R.string.metres);
            mSpeedUnitString = res.getString(R.string.kphSpeedUnit);
            mDistanceUnitString = res.getString(R.string.kphDistanceUnit);

        } else if (Preferences.SpeedUnit == R.string.kts) {

            mConvFactor = constantValues.KTS_CONVERSION;
            mLengthUnit = res.getString(R.string.feet);
            mSpeedUnitString = res.getString(R.string.ktsSpeedUnit);
            mDistanceUnitString = res.getString(R.string.ktsDistanceUnit);

        } else {

            mConvFactor = constantValues.MPH_CONVERSION;
            mLengthUnit = res.getString(R.string.feet);
            mSpeedUnitString = res.getString(R.string.mphSpeedUnit);
            mDistanceUnitString = res.getString(R.string.mphDistanceUnit);
        }

        // If the package lookup fails the version stays empty, and the label reads "V (" followed
        // by the date and ")".
        String version = "";

        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo("org.belriro.android.digihudpro", 0);
            version = pInfo.versionName;

        } catch (Exception ignored) {

        }

        TextView versionTextView = findViewById(R.id.version);
        TextView updatedTextView = findViewById(R.id.updated);
        String versionDate = getResources().getString(R.string.versionDate);

        if (versionTextView != null && updatedTextView != null) {
            versionTextView.setText(getResources().getString(R.string.versionLabel));
            updatedTextView.setText(String.format("%s\nV%s (%s)",
                    getResources().getString(R.string.app_name),
                    version,
                    versionDate));
        }

        TextView profileName = findViewById(R.id.profileName);
        TextView unitLabel = findViewById(R.id.unitLabel);
        mTvSpeedValue = findViewById(R.id.speedValue);
        mTvOdometerValue = findViewById(R.id.odometerValue);
        mEtOdometerEdit = findViewById(R.id.odometerEdit);
        mTvTrip1Value = findViewById(R.id.tripValue);
        mEtTrip1Edit = findViewById(R.id.trip1Edit);
        mTvTrip2Value = findViewById(R.id.trip2Value);
        mEtTrip2Edit = findViewById(R.id.trip2Edit);
        mTvTrip3Value = findViewById(R.id.trip3Value);
        mEtTrip3Edit = findViewById(R.id.trip3Edit);
        mTvVmaxValue = findViewById(R.id.vmaxValue);
        mEtVmaxEdit = findViewById(R.id.vmaxEdit);
        mTvAllTimeVMaxValue = findViewById(R.id.allTimeVMaxValue);
        mEtAllTimeVMaxEdit = findViewById(R.id.allTimeVMaxEdit);
        mTvAverageValue = findViewById(R.id.averageValue);
        mTvSunriseValue = findViewById(R.id.sunriseValue);
        mTvSunsetValue = findViewById(R.id.sunsetValue);
        mSatData = findViewById(R.id.satData);
        mSatDataUnavailable = findViewById(R.id.satDataUnavailable);

        // Decoded after the unit setup and before the icon is first set, so the first satellite
        // update compares against the same bitmap instances.
        msat_active = BitmapFactory.decodeResource(res, R.drawable.sat_active);
        msat_inactive = BitmapFactory.decodeResource(res, R.drawable.sat_inactive);
        msat_active_mock = BitmapFactory.decodeResource(res, R.drawable.sat_active_mock);

        mImageSat = findViewById(R.id.satImage);

        if (mImageSat != null) {
            mImageSat.setImageBitmap(msat_inactive);
            mImageSat.setColorFilter(mFilterColour);
        }

        // getDayState runs before the sunrise and sunset getters, which are read once per resume.
        misc.getDayState();
        mSunriseTime = misc.SunriseTime();
        mSunsetTime = misc.SunsetTime();

        // Opens the profiles database to show the active profile's name, looked up by
        // Preferences.ProfileId.
        if (profileName != null) {

            ProfilesDatabase pdb = new ProfilesDatabase(this);
            profileName.setText(String.format("%s: %s", getString(R.string.stats_ProfileName), pdb.getProfileName(Preferences.ProfileId)));
        }

        if (unitLabel != null) {

            unitLabel.setText(String.format("%s/%s", mDistanceUnitString, mSpeedUnitString));
        }

        // Every resume starts with all editors hidden, whatever state the layout was left in.
        if (mEtOdometerEdit != null)
            mEtOdometerEdit.setVisibility(View.GONE);

        if (mEtTrip1Edit != null)
            mEtTrip1Edit.setVisibility(View.GONE);

        if (mEtTrip2Edit != null)
            mEtTrip2Edit.setVisibility(View.GONE);

        if (mEtTrip3Edit != null)
            mEtTrip3Edit.setVisibility(View.GONE);

        if (mEtVmaxEdit != null)
            mEtVmaxEdit.setVisibility(View.GONE);

        if (mEtAllTimeVMaxEdit != null)
            mEtAllTimeVMaxEdit.setVisibility(View.GONE);

        if (isEditing) {
            // An edit left unsaved ends here: the values come back and the menu offers Edit.
            isEditing = false;
            ShowNonEditableControls();
            invalidateOptionsMenu();
        }

        // Renders last, once the units, views and sun times are all set.
        DisplayConvertedValues();
    }
}
