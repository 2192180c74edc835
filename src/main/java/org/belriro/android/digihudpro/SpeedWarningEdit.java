/*
 * Edits one stored speed warning, chosen by the "speedWarningId" intent extra. onCreate picks a
 * conversion factor and unit label from Preferences.SpeedUnit, then InitView loads the record from
 * SpeedWarningDatabase and fills the active checkbox, two spinners, three digit pickers, the
 * colour swatch and the custom-sound row. The options menu leads to saveSpeedWarning, which
 * rebuilds the record from the views and always finishes, or to deleteSpeedWarning, which finishes
 * only after a confirmed delete. The custom-sound button switches between two listeners, one that
 * opens a file chooser and one that clears the choice, and the chosen sound is kept in fields
 * until save.
 */
package org.belriro.android.digihudpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import org.belriro.android.digihudpro.baseclasses.BaseAppCompatActivity;
import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.dialog.CustomColourDialog;
import org.belriro.android.digihudpro.helpers.Permission;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.scrolling.NumberPicker;

public class SpeedWarningEdit extends BaseAppCompatActivity {
    /**
     * Key of the record being edited; when null, save writes nothing and a confirmed delete does
     * nothing.
     */
    String mSpeedWarningId;

    /**
     * Taken from Preferences.SpeedUnit and compared with the R.string.kph and R.string.kts
     * resource ids in onCreate; also passed to every SpeedWarningDatabase built here.
     */
    int mSpeedUnit;
    /**
     * Unit label that replaces the "##" placeholder in the speed caption.
     */
    String mSpeedUnitAcronym;
    /**
     * Multiplier from the stored "mps" value to the displayed unit; saveSpeedWarning divides by it
     * to convert back.
     */
    Float mConvFactor;

    // Custom Sound Variables
    String mCustomSoundFilename = "";
    /**
     * Chosen custom sound, written to the record by saveSpeedWarning as it stands; the clear
     * listener blanks this field and the file name together, and the chooser sets them together.
     */
    String mCustomSoundFilepath = "";

    /**
     * Colour dialog currently open; the cancel callback sets it back to null.
     */
    CustomColourDialog mCCDialog;

    /**
     * Both listeners are built in InitView, and each one hooks the button to the other, so the
     * same button toggles between choose and clear.
     */
    Button.OnClickListener btnClearCustomSoundClickListener = null;
    Button.OnClickListener soundChooserClickListener = null;

    /**
     * Kept so that onPause can dismiss a chooser that is still open.
     */
    FileChooserDialog mNotificationSounddialog = null;

    /**
     * Reads the record and pushes its values into freshly inflated views, so it must follow
     * setContentView; onCreate and onConfigurationChanged both call it that way. Any exception
     * silently abandons the remaining setup.
     */
    private void InitView() {
        try {

            // Get speedwarning details


            SpeedWarningDatabase db = new SpeedWarningDatabase(getApplicationContext(), mSpeedUnit);
            HashMap<String,String> speedWarning = db.getSpeedWarning(mSpeedWarningId);

            // An empty map, meaning no record matched the id, leaves the layout defaults in place
            // and attaches no listeners.
            if (speedWarning.size() > 0) {
                TextView swEditWarningSpeedTextView = (TextView) findViewById(R.id.swEditWarningSpeedTextView);
                String TempStr = (String) swEditWarningSpeedTextView.getText();
                // The layout's caption holds "##" where the unit label belongs.
                TempStr = TempStr.replace("##", mSpeedUnitAcronym);
                swEditWarningSpeedTextView.setText(TempStr);

                CheckBox active = (CheckBox) findViewById(R.id.swActiveCheckbox);
                active.setChecked(Objects.equals(speedWarning.get("active"), "1"));

                Spinner overUnderSpinner = (Spinner) findViewById(R.id.swOverUnderSpinner);
                // Stored overspeed "1" selects position 0 and anything else selects position 1;
                // saveSpeedWarning reverses this with the same mapping.
                overUnderSpinner.setSelection((Objects.equals(speedWarning.get("overspeed"), "1") ? 1 : 0) ^ 1);

                Spinner soundSpinner = (Spinner) findViewById(R.id.swSoundSpinner);

                assert speedWarning.get("soundOn") != null;
                int soundOn = Integer.parseInt(speedWarning.get("soundOn"));

                // soundOn 2 and 1 select the matching positions, and any other number selects
                // position 0.
                if (soundOn == 2)
                    soundSpinner.setSelection(2);
                else if (soundOn == 1)
                    soundSpinner.setSelection(1);
                else
                    soundSpinner.setSelection(0);

                assert speedWarning.get("mps") != null;
                // Converts the stored value to whole display units by rounding after the multiply;
                // for example, a product of 87.6 becomes 88.
                int mps = Math.round(Float.valueOf(speedWarning.get("mps")) * mConvFactor);
                int digit1 = 0, digit2 = 0, digit3 = 0;

                // Splits the number into hundreds, tens and units for three single-digit pickers;
                // 123 gives 1, 2, 3, and 57 gives 0, 5, 7 because the hundreds digit stays 0.
                if (mps >= 100)
                {
                    digit1 = mps / 100;
                    digit2 = (mps - (digit1*100)) / 10;
                }
                else
                {
                    digit2 = mps / 10;
                }

                // The units digit is taken the same way in both branches.
                digit3 = (mps % 10);

                // Each picker is limited to 0 to 9, so the editable speed runs from 0 to 999
                // display units.
                NumberPicker numberPicker = (NumberPicker) findViewById(R.id.swNumberPicker1);
                numberPicker.setMaxValue(9);
                numberPicker.setMinValue(0);
                numberPicker.setFocusable(true);
                numberPicker.setFocusableInTouchMode(true);
                numberPicker.setValue(digit1);

                NumberPicker numberPicker2 = (NumberPicker) findViewById(R.id.swNumberPicker2);
                numberPicker2.setMaxValue(9);
                numberPicker2.setMinValue(0);
                numberPicker2.setFocusable(true);
                numberPicker2.setFocusableInTouchMode(true);
                numberPicker2.setValue(digit2);

                NumberPicker numberPicker3 = (NumberPicker) findViewById(R.id.swNumberPicker3);
                numberPicker3.setMaxValue(9);
                numberPicker3.setMinValue(0);
                numberPicker3.setFocusable(true);
                numberPicker3.setFocusableInTouchMode(true);
                numberPicker3.setValue(digit3);

                TextView swColourFilterTextView = (TextView) findViewById(R.id.swColourFilterTextView);
                // The colour is kept as decimal integer text, which saveSpeedWarning reads back,
                // and is also applied as a tint on the swatch.
                swColourFilterTextView.setText(speedWarning.get("warningColour"));

                ImageView swColourPickerImage = (ImageView) findViewById(R.id.swColourPickerImage);

                assert speedWarning.get("warningColour") != null;
                // Declared final so the click lambda can capture it; the picker therefore always
                // opens on the colour loaded from the record, not on a colour picked later.
                final int colour = Integer.parseInt(speedWarning.get("warningColour"));
                swColourPickerImage.setColorFilter(colour);

                swColourPickerImage.setOnClickListener(v -> {
                    // color picker dialog
                    CustomColourPicker(colour);
                });

                mCustomSoundFilename = speedWarning.get("customSoundFilename");
                mCustomSoundFilepath = speedWarning.get("customSoundFilepath");

                final Button btnClearCustomSound = (Button) findViewById(R.id.btnClearCustomSound);
                final TextView swCustomSoundFilePathTextView = (TextView) findViewById(R.id.swSoundFilepathTextView);

                // Clear listener: puts the button and label back to their default texts, blanks
                // both sound fields, then hooks the button to the chooser.
                btnClearCustomSoundClickListener = v -> {
                    Button btnClearCustomSound1 = (Button) findViewById(R.id.btnClearCustomSound);
                    btnClearCustomSound1.setText(R.string.speedWarningCustomSound_Choose);

                    TextView swCustomSoundFilePathTextView1 = (TextView) findViewById(R.id.swSoundFilepathTextView);
                    swCustomSoundFilePathTextView1.setText(R.string.speedWarningCustomSound_None);

                    mCustomSoundFilepath = "";
                    mCustomSoundFilename = "";

                    btnClearCustomSound1.setOnClickListener(soundChooserClickListener);
                };

                // The sound popup appears only while Preferences.ShownSoundWarningPopup is false.
                if (!Preferences.ShownSoundWarningPopup) {
                    SoundHelper mSound = new SoundHelper(this);
                    mSound.showSoundPopupDialog();
                }

                // Chooser listener: when storage permission is missing it asks for it with request
                // code 3, and onRequestPermissionsResult stores the answer. The chooser opens only
                // if the static grant flag is already true, and because the request is
                // asynchronous, a first tap that triggers the request does not open it.
                soundChooserClickListener = v -> {
                    if (!Permission.CheckExternalStoragePermission(v.getContext())) {
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                    }

                    if (Permission.WRITE_EXTERNAL_STORAGE_GRANTED) {
                        mNotificationSounddialog = new FileChooserDialog(v.getContext());
                        mNotificationSounddialog.addListener(
                                new FileChooserDialog.OnFileSelectedListener() {
                                    @Override
                                    public void onFileSelected(Dialog source, File file) {
                                        source.dismiss();
                                        TextView swCustomSoundFilePathTextView1 = (TextView) findViewById(R.id.swSoundFilepathTextView);
                                        swCustomSoundFilePathTextView1.setText(file.getName());
                                        mCustomSoundFilepath = file.getPath();
                                        mCustomSoundFilename = file.getName();
                                    }

                                    @Override
                                    public void onFileSelected(Dialog source, File file, String name) { }
                                }
                        );
                        mNotificationSounddialog.show();

                        // Change the text on the button
                        Button btnClearCustomSound1 = (Button) findViewById(R.id.btnClearCustomSound);
                        btnClearCustomSound1.setText(R.string.speedWarningCustomSound_Clear);
                        btnClearCustomSound1.setOnClickListener(btnClearCustomSoundClickListener);
                    }
                };

                // With no stored sound the button starts as the chooser; otherwise it shows the
                // stored name and starts as clear.
                if (swCustomSoundFilePathTextView == null || mCustomSoundFilename.equals("")) {
                    btnClearCustomSound.setOnClickListener(soundChooserClickListener);
                } else {
                    swCustomSoundFilePathTextView.setText(mCustomSoundFilename);
                    btnClearCustomSound.setText(R.string.speedWarningCustomSound_Clear);
                    btnClearCustomSound.setOnClickListener(btnClearCustomSoundClickListener);
                }

                RelativeLayout rl_customSound = (RelativeLayout) findViewById(R.id.rlCustomSound);
                // INVISIBLE hides the row but keeps its space in the layout; onResume applies the
                // same check again.
                rl_customSound.setVisibility(Permission.CheckExternalStoragePermission(this) ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Opens a CustomColourDialog seeded with iColour. OK writes the chosen colour as decimal text
     * into swColourFilterTextView, where saveSpeedWarning reads it, and tints the swatch; cancel
     * only drops the dialog reference. Errors while building or showing the dialog are swallowed.
     */
    public void CustomColourPicker(int iColour) {
        try {
            mCCDialog = new CustomColourDialog(SpeedWarningEdit.this, iColour, new CustomColourDialog.OnCustomColourListener() {
                @Override
                public void onCancel(CustomColourDialog dialog) {
                    mCCDialog = null;
                }

                @Override
                public void onOk(CustomColourDialog dialog, int color) {
                    TextView swColourFilterTextView = (TextView) findViewById(R.id.swColourFilterTextView);
                    swColourFilterTextView.setText(String.valueOf(color));

                    ImageView swColourPickerImage = (ImageView) findViewById(R.id.swColourPickerImage);
                    swColourPickerImage.setColorFilter(color);
                }
            });

            mCCDialog.show();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Asks for confirmation before deleting. setCancelable(false) stops back presses and outside
     * taps from closing the dialog, so only the two buttons do. The positive button deletes by id,
     * shows a success or error toast from the database result, and finishes the activity.
     */
    public void deleteSpeedWarning() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.speedWarningEdit_Delete_Title)
                    .setMessage(R.string.speedWarningEdit_Delete_Message)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(getResources().getString(R.string.speedWarningEdit_Delete_Label),
                            (di, i) -> {
                                // With a null id the dialog just closes and the activity stays
                                // open.
                                if (mSpeedWarningId != null) {
                                    SpeedWarningDatabase db = new SpeedWarningDatabase(getApplicationContext(), mSpeedUnit);
                                    if (db.deleteSpeedWarning(mSpeedWarningId))
                                        misc.makeLongToast(getApplicationContext(), getApplicationContext().getString(R.string.speedWarningDeleteSuccess));
                                    else
                                        misc.makeLongToast(getApplicationContext(), getApplicationContext().getString(R.string.speedWarningDeleteError));

                                    // Finished here
                                    finishActivity();

                                }
                            });
            builder.setNegativeButton(getResources().getString(R.string.speedWarningDelete_Cancel_Label), (di, i) -> di.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is reported with the same text as a
            // failed delete.
            misc.makeLongToast(this, getResources().getString(R.string.speedWarningDeleteError));
        }
    }

    /**
     * Shared exit for the cancel menu item and a confirmed delete.
     */
    public void finishActivity() {
        // Finished here
        finish();
    }

    /**
     * Inflates the layout again and reloads the record, so on-screen edits that have not been
     * saved are replaced by the stored values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.speedwarning_edit);
            InitView();
        } catch (Exception e) {
            return;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The unit is read once here, so a later change to Preferences.SpeedUnit is not seen until
        // the activity is created again.
        mSpeedUnit = Preferences.SpeedUnit;
        mSpeedWarningId = this.getIntent().getStringExtra("speedWarningId");
        if (mSpeedUnit == R.string.kph) {
            mConvFactor = constantValues.KPH_CONVERSION;
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.kphSpeedUnit);
        } else if (mSpeedUnit == R.string.kts) {
            mConvFactor = constantValues.KTS_CONVERSION;
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.ktsSpeedUnit);
        } else {
            mConvFactor = constantValues.MPH_CONVERSION;
            mSpeedUnitAcronym = getApplicationContext().getString(R.string.mphSpeedUnit);
        }

        setContentView(R.layout.speedwarning_edit);
        InitView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.edit_speed_warning_menu, menu);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cancel leaves without saving, and unmatched items go to the superclass; exceptions return
     * false.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.speedWarningEdit_Cancel) {
                // Finished here
                finishActivity();
            } else if (item.getItemId() == R.id.speedWarningEdit_Delete) {
                deleteSpeedWarning();
            } else if (item.getItemId() == R.id.speedWarningEdit_Save) {
                saveSpeedWarning();
            } else {
                return super.onOptionsItemSelected(item);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps the chooser dialog from outliving the paused screen.
        if (mNotificationSounddialog != null) mNotificationSounddialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 3, sent by the chooser listener, is handled; only the first result
            // is read, and it goes into the static flag that the listener checks on its next tap.
            case 3: {
                // If request is cancelled, the result arrays are empty.
                Permission.WRITE_EXTERNAL_STORAGE_GRANTED = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the sound row is refreshed here, so that a permission granted while the screen was
        // away takes effect without reloading.
        setScreenBrightnessByTimeOfDay();
        // The record is loaded in onCreate, so unsaved edits survive a pause; only the sound row
        // follows a permission granted meanwhile.
        findViewById(R.id.rlCustomSound).setVisibility(Permission.CheckExternalStoragePermission(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the full value map from the views, updates the record, and counts it a success only
     * when updateSpeedWarning returns 1. The activity finishes in every case, including a null id,
     * which writes nothing.
     */
    public void saveSpeedWarning()
    {
        HashMap<String, String> queryValues = new HashMap<>();

        String mps;
        if (mSpeedWarningId != null) {
            NumberPicker numberPicker1 = (NumberPicker) findViewById(R.id.swNumberPicker1);
            NumberPicker numberPicker2 = (NumberPicker) findViewById(R.id.swNumberPicker2);
            NumberPicker numberPicker3 = (NumberPicker) findViewById(R.id.swNumberPicker3);

            // The integer sum is divided by a Float, so the result is a float and is not
            // truncated; for example, pickers 0, 6, 5 give 65 divided by mConvFactor.
            mps = String.valueOf(Float.valueOf(((numberPicker1.getValue() * 100) + (numberPicker2.getValue() * 10) + numberPicker3.getValue()) / mConvFactor));

            queryValues.put("swId", mSpeedWarningId);
            queryValues.put("mps", mps);

            CheckBox active = (CheckBox) findViewById(R.id.swActiveCheckbox);
            queryValues.put("active", String.valueOf(active.isChecked() ? 1 : 0));

            Spinner overUnderSpinner = (Spinner) findViewById(R.id.swOverUnderSpinner);
            // Position 0 means overspeed, matching the inverted mapping in InitView.
            queryValues.put("overspeed", String.valueOf(overUnderSpinner.getSelectedItemPosition() == 0 ? 1 : 0));

            Spinner soundSpinner = (Spinner) findViewById(R.id.swSoundSpinner);
            if (soundSpinner.getSelectedItemPosition() == 2)
                queryValues.put("soundOn", "2");
            else if (soundSpinner.getSelectedItemPosition() == 1)
                queryValues.put("soundOn", "1");
            else
                queryValues.put("soundOn", "0");

            TextView swColourFilterTextView = (TextView) findViewById(R.id.swColourFilterTextView);
            // The colour text is saved exactly as shown, either the stored value or the last
            // colour chosen with OK.
            queryValues.put("warningColour", String.valueOf(swColourFilterTextView.getText()));

            queryValues.put("customSoundFilename", mCustomSoundFilename);
            queryValues.put("customSoundFilepath", mCustomSoundFilepath);

            SpeedWarningDatabase db = new SpeedWarningDatabase(getApplicationContext(), mSpeedUnit);
            if (db.updateSpeedWarning(queryValues) == 1)
                misc.makeLongToast(this, getApplicationContext().getString(R.string.speedWarningEditSuccess));
            else
                misc.makeLongToast(this, getApplicationContext().getString(R.string.speedWarningEditError));
        }

        // Finished here
        finish();
    }
}
