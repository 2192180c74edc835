/*
 * Collects the settings for one new speed warning and stores it for the current profile. onCreate
 * reads the speed unit and conversion factor from Preferences. InitView then sets the widgets to
 * their defaults and wires up the colour picker and a button that switches between choosing and
 * clearing a custom sound file. Saving from the options menu reads the digit pickers, spinners,
 * checkbox, colour text and sound fields into a map for SpeedWarningDatabase, then closes the
 * screen. A storage permission request with code 3 and its result set
 * Permission.WRITE_EXTERNAL_STORAGE_GRANTED, which gates the sound chooser.
 */
package org.belriro.android.digihudpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.File;
import java.util.HashMap;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.dialog.CustomColourDialog;
import org.belriro.android.digihudpro.helpers.Permission;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.scrolling.NumberPicker;

public class SpeedWarningAdd extends BaseAppCompatActivity {

    CustomColourDialog mCCDialog;
    int mSpeedUnit;
    /**
     * Copied from Preferences in onCreate; addSpeedWarning divides the entered speed by it.
     */
    Float mConvFactor;
    String mSpeedUnitAcronym;
    FileChooserDialog mNotificationSounddialog;
    /**
     * An empty path or name means no custom sound. Both are set by the file chooser and reset by
     * InitView and by the clear button.
     */
    String mCustomSoundFilepath = "";
    String mCustomSoundFilename = "";

    /**
     * Runs on create and after a configuration change. Each run resets the pickers, checkbox,
     * spinner, colour and sound to their defaults.
     */
    private void InitView() {
        // Any exception here, such as a missing view, ends setup at that point and is dropped.
        // Later widgets then keep their layout defaults and get no listeners.
        try {
            mCustomSoundFilepath = "";
            mCustomSoundFilename = "";
            TextView txtWarningSpeed = findViewById(R.id.swEditWarningSpeedTextView);
            // The label from the freshly inflated layout is expected to hold ## as a placeholder,
            // which is replaced by the acronym chosen in onCreate. The cast needs getText to
            // return a plain String; otherwise the catch ends setup.
            String strWarningSpeed = (String) txtWarningSpeed.getText();
            strWarningSpeed = strWarningSpeed.replace("##", mSpeedUnitAcronym);
            txtWarningSpeed.setText(strWarningSpeed);

            CheckBox chkActive = findViewById(R.id.swActiveCheckbox);
            chkActive.setChecked(true);

            Spinner mySpinner = findViewById(R.id.swOverUnderSpinner);
            mySpinner.setSelection(0);

            // Three single-digit pickers, each 0 to 9, stand for hundreds, tens and units, so any
            // speed from 0 to 999 in the display unit can be entered.
            NumberPicker hundreds = findViewById(R.id.swNumberPicker1);
            hundreds.setMaxValue(9);
            hundreds.setMinValue(0);
            hundreds.setFocusable(true);
            hundreds.setFocusableInTouchMode(true);
            hundreds.setValue(0);

            NumberPicker tens = findViewById(R.id.swNumberPicker2);
            tens.setMaxValue(9);
            tens.setMinValue(0);
            tens.setFocusable(true);
            tens.setFocusableInTouchMode(true);
            tens.setValue(0);

            NumberPicker units = findViewById(R.id.swNumberPicker3);
            units.setMaxValue(9);
            units.setMinValue(0);
            units.setFocusable(true);
            units.setFocusableInTouchMode(true);
            units.setValue(0);

            TextView txtWColour = findViewById(R.id.swColourFilterTextView);
            int defaultColour = Color.RED;
            // The chosen colour lives in this text view as a signed decimal int, which
            // addSpeedWarning reads back; Color.RED is stored as -65536.
            txtWColour.setText(String.valueOf(defaultColour));

            ImageView imgColourPicker = findViewById(R.id.swColourPickerImage);
            imgColourPicker.setColorFilter(defaultColour);
            // The lambda captures defaultColour, so the dialog always opens at red rather than at
            // the last colour picked.
            imgColourPicker.setOnClickListener(v -> CustomColourPicker(defaultColour));

            // The button switches listeners. Clearing resets the button label, the file text and
            // both sound fields, then hands the button back to the chooser listener.
            btnClearCustomSoundClickListener = view -> {
                Button btnClearCustomSound = findViewById(R.id.btnClearCustomSound);
                btnClearCustomSound.setText(R.string.speedWarningCustomSound_Choose);

                TextView swSoundFilepath = findViewById(R.id.swSoundFilepathTextView);
                swSoundFilepath.setText(R.string.speedWarningCustomSound_None);

                mCustomSoundFilepath = "";
                mCustomSoundFilename = "";

                btnClearCustomSound.setOnClickListener(soundChooserClickListener);
            };


            // Shown on every InitView run, including after a configuration change, for as long as
            // this preference flag stays false.
            if (!Preferences.ShownSoundWarningPopup)
                new SoundHelper(this).showSoundPopupDialog();

            soundChooserClickListener = view -> {
                // The request is answered later, in onRequestPermissionsResult under code 3. The
                // check below reads the flag as it stands at this click, so a first grant takes
                // effect on a later click.
                if (!Permission.CheckExternalStoragePermission(view.getContext())) {

                    // Should we show an explanation?
                    ActivityCompat.shouldShowRequestPermissionRationale(SpeedWarningAdd.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ActivityCompat.requestPermissions(SpeedWarningAdd.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                }

                if (Permission.WRITE_EXTERNAL_STORAGE_GRANTED) {
                    mNotificationSounddialog = new FileChooserDialog(view.getContext());

                    mNotificationSounddialog.addListener(new FileChooserDialog.OnFileSelectedListener() {

                        @Override
                        public void onFileSelected(Dialog source, File folder) {
                            source.dismiss();
                            TextView swSoundFilepath = findViewById(R.id.swSoundFilepathTextView);
                            // This overload receives the chosen file. Its name is shown, and both
                            // its path and its name are kept for saving.
                            swSoundFilepath.setText(folder.getName());
                            mCustomSoundFilepath = folder.getPath();
                            mCustomSoundFilename = folder.getName();
                        }

                        @Override
                        public void onFileSelected(Dialog source, File filesList, String filename) {

                        }
                    });

                    mNotificationSounddialog.show();
                    // The button becomes Clear as soon as the chooser opens, before any file is
                    // picked.
                    Button btnClearCustomSound = findViewById(R.id.btnClearCustomSound);
                    btnClearCustomSound.setText(R.string.speedWarningCustomSound_Clear);
                    btnClearCustomSound.setOnClickListener(btnClearCustomSoundClickListener);
                }
            };

            Button btnClearCustomSound = findViewById(R.id.btnClearCustomSound);
            btnClearCustomSound.setOnClickListener(soundChooserClickListener);

            RelativeLayout rl = findViewById(R.id.rlCustomSound);
            // The custom-sound row is shown only if permission is granted when the view is built.
            rl.setVisibility(Permission.CheckExternalStoragePermission(this) ? View.VISIBLE : View.INVISIBLE);


        } catch (Exception ex) {
        }
    }

    public void CustomColourPicker(int defaultColor) {
        try {
            // onOk copies the colour into the text view and the image tint; cancelling changes
            // nothing on screen.
            mCCDialog = new CustomColourDialog(this, defaultColor, new CustomColourDialog.OnCustomColourListener() {
                @Override
                public void onCancel(CustomColourDialog dialog) {
                    mCCDialog = null;
                }

                @Override
                public void onOk(CustomColourDialog dialog, int colour) {
                    TextView swColourFilterTextView = findViewById(R.id.swColourFilterTextView);
                    swColourFilterTextView.setText(String.valueOf(colour));

                    ImageView swColourPickerImage = findViewById(R.id.swColourPickerImage);
                    swColourPickerImage.setColorFilter(colour);

                }

            });
            mCCDialog.show();
        } catch (Exception ex) {
        }
    }

    public void addSpeedWarning() {
        HashMap<String, String> vals = new HashMap<>();

        NumberPicker hundreds = findViewById(R.id.swNumberPicker1);
        NumberPicker tens = findViewById(R.id.swNumberPicker2);
        NumberPicker units = findViewById(R.id.swNumberPicker3);

        // Digits 1, 2 and 0 give 120 in the display unit. Dividing by the factor converts this for
        // the mps field, so a factor of 3.6 would store about 33.33.
        int iSpeed = ((hundreds.getValue() * 100) + (tens.getValue() * 10) + (units.getValue()));
        Float value = (iSpeed / mConvFactor);
        vals.put("mps", String.valueOf(value));

        CheckBox chkActive = findViewById(R.id.swActiveCheckbox);
        vals.put("active", String.valueOf((chkActive.isChecked() ? 1 : 0)));

        Spinner mySpinner = findViewById(R.id.swOverUnderSpinner);
        // Position 0 of the over/under spinner means an overspeed warning and is stored as 1; any
        // other position stores 0.
        vals.put("overspeed", String.valueOf((mySpinner.getSelectedItemPosition() == 0 ? 1 : 0)));

        mySpinner = findViewById(R.id.swSoundSpinner);
        // Positions 1 and 2 are stored as they are; position 0, or no selection at all, stores 0.
        switch (mySpinner.getSelectedItemPosition()) {
            case 1: {
                vals.put("soundOn", "1");
                break;
            }
            case 2: {
                vals.put("soundOn", "2");
                break;
            }
            default:
                vals.put("soundOn", "0");
                break;
        }

        TextView txtWColour = findViewById(R.id.swColourFilterTextView);
        vals.put("warningColour", String.valueOf(txtWColour.getText()));

        // The sound fields are sent only when both name and path are set, so a cleared or unused
        // chooser adds nothing.
        if (!mCustomSoundFilename.equals("") && !mCustomSoundFilepath.equals("")) {
            vals.put("customSoundFilename", mCustomSoundFilename);
            vals.put("customSoundFilepath", mCustomSoundFilepath);
        }

        SpeedWarningDatabase db = new SpeedWarningDatabase(getApplicationContext(), mSpeedUnit);
        // Preferences.ProfileId must hold a decimal number. Otherwise Integer.valueOf throws, and
        // onOptionsItemSelected catches it and returns false without closing the screen.
        if (db.addSpeedWarning(vals, Integer.valueOf(Preferences.ProfileId)) != -1) {
            misc.makeLongToast(this, getString(R.string.speedWarningAddSuccess));
        } else {
            misc.makeLongToast(this, getString(R.string.speedWarningAddError));
        }

        // The screen closes after either toast, so a failed save is not retried here.
        finish();

    }

    public void cancelAdd() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Inflating the layout again throws away what was entered, and InitView reapplies the
            // defaults and listeners to the new views.
            setContentView(R.layout.speedwarning_add);
            InitView();
        } catch (Exception ex) {
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpeedUnit = Preferences.SpeedUnit;
        mConvFactor = Preferences.ConversionFactor;

        // mSpeedUnit holds a string resource id. Any value other than the kph or kts ids falls
        // through to the mph acronym.
        if (mSpeedUnit == R.string.kph) {
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.kphSpeedUnit);
        } else if (mSpeedUnit == R.string.kts)
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.ktsSpeedUnit);
        else
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.mphSpeedUnit);

        setContentView(R.layout.speedwarning_add);
        InitView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save_speed_warning_menu, menu);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            if (item.getItemId() == R.id.speedWarningAdd_Save) {
                addSpeedWarning();
            } else if (item.getItemId() == R.id.speedWarningAdd_Cancel) {
                cancelAdd();
            } else
                return super.onOptionsItemSelected(item);

            return true;

        } catch (Exception ex) {
            return false;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the file chooser if one was ever created. The field is not cleared, so a later
        // pause dismisses the same dialog again.
        if (mNotificationSounddialog != null)
            mNotificationSounddialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3: {
                // Code 3 matches the request made in the sound chooser. An empty result, as when
                // the request is cancelled, counts as denied.
                Permission.WRITE_EXTERNAL_STORAGE_GRANTED = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenBrightnessByTimeOfDay();
        // The sound row follows a permission granted while the screen was paused.
        findViewById(R.id.rlCustomSound).setVisibility(Permission.CheckExternalStoragePermission(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both listeners are assigned in InitView and refer to each other at click time, which lets
     * the one button alternate between them.
     */
    View.OnClickListener btnClearCustomSoundClickListener;

    View.OnClickListener soundChooserClickListener;

}
