package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import callbacks.ActivityCallback;
import java.util.ArrayList;
import java.util.HashMap;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.dialog.ColourPickerDialog;
import org.belriro.android.digihudpro.dialog.LitespeedDialog;
import org.belriro.android.digihudpro.dialog.SpeedTouchDialog;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.SoundHelper;
import org.belriro.android.digihudpro.helpers.colours;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.helpers.speedWarningCheck;

/**
 * Main HUD screen. It draws the speed as three digit images, shows the compass as an eight-point
 * icon or a scrolling strip, and runs the speed warning colours and sounds.
 */
public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, ActivityCallback {
    Bitmap mG;
    Bitmap mP;
    Bitmap mCompass;
    Bitmap mMovedCompass;
    Bitmap mCompass_nw, mCompass_w, mCompass_e,mCompass_se,mCompass_n, mCompass_s, mCompass_ne,mCompass_sw;
    Bitmap mBlank;

    Bitmap mKMH, mMPH, mKTS, mKMH_o, mMPH_o, mKTS_o;
    Bitmap mAltLabelBitmapFT, mAltLabelBitmapM;

    /**
     * Compared with the next check's active warning speed. A change restarts the play count so the
     * new warning can sound once.
     */
    float mPrevWarningSpeed;		//speed of the previously active warning, used to detect a new warning since the last check
    boolean mMoving = false;

    private Resources res;

    ColourPickerDialog mCpd;
    Bitmap mZero, mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine;		//full bright bitmaps
    Bitmap mZeroD, mOneD, mTwoD, mThreeD, mFourD, mFiveD, mSixD, mSevenD, mEightD, mNineD;	//faded bitmaps for digits that line up with decimal points

    Bitmap mCompassMaskBezel;
    Bitmap mCompassMaskFade;
    Bitmap mCompassMask;

    private ImageView mUiv; 			//ones digit imageview
    private ImageView mTiv; 			//tens digit imageview
    private ImageView mHiv; 			//hundreds digit imageview
    private ImageView mAltLabel; 		//altitude label imageview
    private ImageView mSpeedUnitImage;
    private ImageView mCompassImageView;
    private ImageView mSimpleCompassImageView;

    private LinearLayout mllCompass;
    private LinearLayout mllSimpleCompass;

    long mSpeedWarningSoundPlayedTime = System.currentTimeMillis();	//stores the time at which the speed warning was last sounded
    int mSpeedWarningPlayCount = 0;

    private SoundHelper mSoundHelper;

    boolean mSpeedWarningsOffOverride;						//disable speed warnings
    ArrayList<HashMap<String, String>> mActiveSpeedWarningsList;		//list of active speed warnings
    boolean mIsAccelerating;							//is the user accelerating? (used to determine if an overspeed or underspeed warning should be played)
    boolean mIsSpeedPrecisionEnabled;
    boolean mAlwaysShowThreeSpeedDigits;

    private int mDayState;

    boolean mIsDayColour = true;

    /**
     * Scales the pixel offsets in the compass strip maths below.
     */
    static float mDensityRelatedMultiplier;


    /**
     * Sets the current bearing heading
     */
    public void setCompassHeading() {
        // Does nothing until the compass views exist and the compass is enabled.
        if (Preferences.ShowCompassPref && mllCompass != null && mllSimpleCompass != null && mSimpleCompassImageView != null && mCompassImageView != null) {
            // Wraps a bearing of 360 or more back to 0. Only this one wrap is done, so a value
            // such as 725 still reaches the sectors as 725 and shows as north.
            if (Preferences.Bearing >= 360)
                Preferences.Bearing = 0;

            // With the odometer shown, the compact eight-point icon is used instead of the
            // scrolling strip.
            if(Preferences.ShowOdometer) {
                // Each point covers 45 degrees centred on its heading, for example 22.5 < b <=
                // 67.5 is NE. Anything above 337.5, at or below 22.5, or negative falls to the
                // north image in the else branch.
                if (Preferences.Bearing > 22.5f && Preferences.Bearing <= 67.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_ne);
                } else if (Preferences.Bearing > 67.5f && Preferences.Bearing <= 112.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_e);
                } else if (Preferences.Bearing > 112.5f && Preferences.Bearing <= 157.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_se);
                } else if (Preferences.Bearing > 157.5f && Preferences.Bearing <= 202.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_s);
                } else if (Preferences.Bearing > 202.5f && Preferences.Bearing <= 247.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_sw);
                } else if (Preferences.Bearing > 247.5f && Preferences.Bearing <= 292.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_w);
                } else if (Preferences.Bearing > 292.5f && Preferences.Bearing <= 337.5f) {
                    mSimpleCompassImageView.setImageBitmap(mCompass_nw);
                } else {
                    mSimpleCompassImageView.setImageBitmap(mCompass_n);
                }

                mSimpleCompassImageView.setColorFilter(Preferences.FilterColour);
                setCompassNumbers();
                setOdometerDistance();
            } else {
                try {
                    mCompassImageView.setColorFilter(null);

                    // A new RGB_565 bitmap is made on every call. Its width comes from the mask
                    // and its height from the compass strip.
                    mMovedCompass = Bitmap.createBitmap(mCompassMask.getWidth(), mCompass.getHeight(), Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(mMovedCompass);
                    c.drawColor(Preferences.ScreenFilterColour);

                    LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(mCompass.getWidth(), mllCompass.getMeasuredHeight());
                    llparams.gravity = Gravity.CENTER_HORIZONTAL;

                    // Pixel offset of the strip for this bearing. With a multiplier of 1 and a
                    // bearing of 90, it is 304 + 90 * 3.095 = 582.55.
                    float translatePos = (float) (DigiHUDProActivity.mDensityRelatedMultiplier * 304f + (Preferences.Bearing * (DigiHUDProActivity.mDensityRelatedMultiplier * 3.095)));
                    // Despite its name, this is the horizontal draw offset. It shifts the strip so
                    // the bearing sits at the centre of the mask. With a 400 px mask and the value
                    // above, it is 200 - 582.55 = -382.55.
                    float yPos = mCompassMask.getWidth() / 2f - translatePos;

                    Matrix m = new Matrix();
                    m.postScale(1.0f, 1.0f, 0, 15 * DigiHUDProActivity.mDensityRelatedMultiplier);

                    LightingColorFilter lightingColorFilter = new LightingColorFilter(Preferences.FilterColour, 1);
                    Paint p = new Paint();
                    p.setColorFilter(lightingColorFilter);
                    // Draw order matters. The tinted strip goes first, then the bezel over it,
                    // then the fade mask on top so the strip's edges blend into the screen colour.
                    c.drawBitmap(mCompass, yPos, 0, p);
                    c.drawBitmap(mCompassMaskBezel, 0, 0, p);

                    //draw the fade mask over the compass
                    LightingColorFilter colorfilter = new LightingColorFilter(Color.WHITE, Preferences.ScreenFilterColour);
                    p.setColorFilter(colorfilter);
                    c.drawBitmap(mCompassMaskFade, 0, 0, p);

                    mCompassImageView.setImageBitmap(mMovedCompass);
                    mCompassImageView.setLayoutParams(llparams);
                } catch (Exception e) {
                    misc.makeShortToast(this, R.string.compassError);
                } catch (OutOfMemoryError e) {
                    misc.makeLongToast(this, R.string.compassError);
                }
            }
        }
    }

    public void setCurrentSpeed() {

        // While paused, the digits keep their last image and no warning check runs.
        if (!Preferences.Paused && mHiv != null && mTiv != null && mUiv != null) {
            try {

                //Get the current speed value and convert from metres/second to the chosen unit
                float speed = 0;
                // Speed stays 0 unless moving. CurrentSpeed is in metres per second, so at 20 m/s
                // in km/h it becomes 20 * 3.6 = 72.
                if (mMoving)
                    speed = Preferences.CurrentSpeed * Preferences.ConversionFactor;

                boolean usePrecision = false;
                // Precision mode shows one decimal place, and only below 100 so two integer digits
                // plus the decimal fit in three slots.
                if (mIsSpeedPrecisionEnabled && speed < 100) {
                    usePrecision = true;
                }

                //Split up the speed into its digits
                int firstDigit = (int) (speed % 1000 / 100);
                int secondDigit = (int) (speed % 100 / 10);
                int thirdDigit = (int) (speed % 10);
                if (speed >= 999) {
                    firstDigit = 9;
                    secondDigit = 9;
                    thirdDigit = 9;
                } else if (usePrecision) {
                    // Shifts everything one place right. For 45.67 this gives 4, 5, 6, shown as
                    // 45.6 with a faded last digit.
                    firstDigit = (int) (speed % 100 / 10);
                    secondDigit = (int) (speed % 10);
                    thirdDigit = (int) (speed % 1 * 10);
                }

                //set the first digit
                switch (firstDigit) {
                case 1:
                    mHiv.setImageBitmap(mOne);
                    break;
                case 2:
                    mHiv.setImageBitmap(mTwo);
                    break;
                case 3:
                    mHiv.setImageBitmap(mThree);
                    break;
                case 4:
                    mHiv.setImageBitmap(mFour);
                    break;
                case 5:
                    mHiv.setImageBitmap(mFive);
                    break;
                case 6:
                    mHiv.setImageBitmap(mSix);
                    break;
                case 7:
                    mHiv.setImageBitmap(mSeven);
                    break;
                case 8:
                    mHiv.setImageBitmap(mEight);
                    break;
                case 9:
                    mHiv.setImageBitmap(mNine);
                    break;
                default:
                    mHiv.setImageBitmap(mBlank);
                    break;
                }

                //hide the hundreds digit if it's 0, or display it if it's non-zero
                if (firstDigit <= 0 && !mAlwaysShowThreeSpeedDigits)
                    mHiv.setVisibility(View.GONE);
                else
                    mHiv.setVisibility(View.VISIBLE);


                //TENS DIGIT
                //set the second digit
                switch (secondDigit) {
                case 1:
                    mTiv.setImageBitmap(mOne);
                    break;
                case 2:
                    mTiv.setImageBitmap(mTwo);
                    break;
                case 3:
                    mTiv.setImageBitmap(mThree);
                    break;
                case 4:
                    mTiv.setImageBitmap(mFour);
                    break;
                case 5:
                    mTiv.setImageBitmap(mFive);
                    break;
                case 6:
                    mTiv.setImageBitmap(mSix);
                    break;
                case 7:
                    mTiv.setImageBitmap(mSeven);
                    break;
                case 8:
                    mTiv.setImageBitmap(mEight);
                    break;
                case 9:
                    mTiv.setImageBitmap(mNine);
                    break;

                //show the tens digit as 0 if the first digit (from the left) is a non-zero.  eg. "501" would show as 501, but "45" would show as " 45"
                default:
                    // A zero tens digit shows as 0 when a higher digit or a decimal follows. So
                    // 105 reads "105", 0.4 reads " 0.4", and plain 5 reads " 5".
                    if (speed >= 100)
                        mTiv.setImageBitmap(mZero);
                    else {
                        if (usePrecision)
                            mTiv.setImageBitmap(mZero);
                        else
                            mTiv.setImageBitmap(mBlank);
                    }
                    break;
                }


                switch (thirdDigit) {
                case 1:
                    // The faded bitmaps mark the units slot as the decimal place.
                    if (usePrecision)
                        mUiv.setImageBitmap(mOneD);
                    else
                        mUiv.setImageBitmap(mOne);
                    break;
                case 2:
                    if (usePrecision)
                        mUiv.setImageBitmap(mTwoD);
                    else
                        mUiv.setImageBitmap(mTwo);
                    break;
                case 3:
                    if (usePrecision)
                        mUiv.setImageBitmap(mThreeD);
                    else
                        mUiv.setImageBitmap(mThree);
                    break;
                case 4:
                    if (usePrecision)
                        mUiv.setImageBitmap(mFourD);
                    else
                        mUiv.setImageBitmap(mFour);
                    break;
                case 5:
                    if (usePrecision)
                        mUiv.setImageBitmap(mFiveD);
                    else
                        mUiv.setImageBitmap(mFive);
                    break;
                case 6:
                    if (usePrecision)
                        mUiv.setImageBitmap(mSixD);
                    else
                        mUiv.setImageBitmap(mSix);
                    break;
                case 7:
                    if (usePrecision)
                        mUiv.setImageBitmap(mSevenD);
                    else
                        mUiv.setImageBitmap(mSeven);
                    break;
                case 8:
                    if (usePrecision)
                        mUiv.setImageBitmap(mEightD);
                    else
                        mUiv.setImageBitmap(mEight);
                    break;
                case 9:
                    if (usePrecision)
                        mUiv.setImageBitmap(mNineD);
                    else
                        mUiv.setImageBitmap(mNine);
                    break;
                default:
                    if (usePrecision)
                        mUiv.setImageBitmap(mZeroD);
                    else
                        mUiv.setImageBitmap(mZero);
                    break;
                }

                //Speed warning checks
                speedWarningCheck swc = new speedWarningCheck(mActiveSpeedWarningsList, speed);
                // Warning id, colour, sound type and mode all come from the same check against the
                // converted speed.
                int warningIdentifier = swc.warningId();
                int warningFilterColour = swc.warningFilterColor();

                // A continuous sound type makes the warning repeat. This flag is also read
                // elsewhere through Preferences.
                Preferences.WarningPersists = swc.getSoundType() == speedWarningCheck.soundType.CONTINUOUS;
                speedWarningCheck.speedMode warningMode = swc.speedMode();

                if (swc.warningTriggered() && !mSpeedWarningsOffOverride) {
                    //in warning, set colour
                    mHiv.setColorFilter(warningFilterColour);
                    mTiv.setColorFilter(warningFilterColour);
                    mUiv.setColorFilter(warningFilterColour);

                    // Sounds are spaced at least 900 ms apart, timed from the last sound that
                    // played.
                    if (swc.isSoundActive() && (System.currentTimeMillis() >= (mSpeedWarningSoundPlayedTime + 900))) {
                        //check if there's a new warning triggered since the last check - if so, reset the speed warning play count so we hear it this time around
                        if (swc.activeWarningSpeed() != mPrevWarningSpeed || Preferences.WarningPersists)
                            mSpeedWarningPlayCount = 0;

                        //Only warn by a sound if:
                        //  A) OVERSPEED mode is selected, and mIsAccelerating is true
                        //OR
                        //  B) UNDERSPEED mode is selected, and mIsAccelerating is false
                        //OR
                        //  C) The warning is now continuous, so don't care if the user is accelerating or not
                        //AND
                        //  D) There has been no new active warning since the last check, so we haven't played this sound already

                        if ((mSpeedWarningPlayCount < 1) && (((warningMode == speedWarningCheck.speedMode.OVERSPEED) && mIsAccelerating) || ((warningMode == speedWarningCheck.speedMode.UNDERSPEED) && !mIsAccelerating)) || Preferences.WarningPersists) {
                            mSpeedWarningSoundPlayedTime = System.currentTimeMillis();
                            mSpeedWarningPlayCount++;
                            mSoundHelper.play(warningIdentifier);
                        }
                    }
                } else {
                    //not in warning, set to day/night filter colour instead
                    mHiv.setColorFilter(Preferences.FilterColour);
                    mTiv.setColorFilter(Preferences.FilterColour);
                    mUiv.setColorFilter(Preferences.FilterColour);

                    // Leaving the warning clears the count so the next warning can sound again.
                    mSpeedWarningPlayCount = 0;
                }

                // Stored on every pass, inside or outside a warning, for the next comparison.
                mPrevWarningSpeed = swc.activeWarningSpeed();
            } catch (Exception e) {
            }
        }
    }

    /**
     * mode is "day", "night" or anything else. Any other value follows mDayState, where 0 means
     * day. The colour picker dialog is then rebuilt and shown.
     */
    public void setDisplayColour(final String mode, final boolean fromPrefs) {
        try {
            switch (mode) {
            case "day":
                mIsDayColour = true;
                break;
            case "night":
                mIsDayColour = false;
                break;
            default:
                // mDayState is a private field, so its value is only what this class sets.
                mIsDayColour = mDayState == 0;
                break;
            }

            mCpd = new ColourPickerDialog(this, fromPrefs);
            colours.refreshColours(mCpd, fromPrefs);

            ImageButton redButton = mCpd.findViewById(R.id.buttonRed);
            ImageButton orangeButton = mCpd.findViewById(R.id.buttonOrange);
            ImageButton yellowButton = mCpd.findViewById(R.id.buttonYellow);
            ImageButton greenButton = mCpd.findViewById(R.id.buttonGreen);
            ImageButton blueButton = mCpd.findViewById(R.id.buttonBlue);
            ImageButton cyanButton = mCpd.findViewById(R.id.buttonCyan);
            ImageButton magentaButton = mCpd.findViewById(R.id.buttonMagenta);
            ImageButton appleButton = mCpd.findViewById(R.id.buttonApple);
            ImageButton greyButton = mCpd.findViewById(R.id.buttonGrey);
            ImageButton whiteButton = mCpd.findViewById(R.id.buttonWhite);

            // All ten colour buttons share one click handler and one long-click handler. fromPrefs
            // is captured for each.
            View.OnClickListener colourButtons = v -> onColourButtonClick(fromPrefs, v);

            View.OnLongClickListener colourButtonsLong = v -> onColourButtonLongClick(fromPrefs, v);

            Button btnClose = mCpd.findViewById(R.id.cancelButton);
            btnClose.setOnClickListener(v -> onColourPickerCancel(v));

            redButton.setOnClickListener(colourButtons);
            orangeButton.setOnClickListener(colourButtons);
            yellowButton.setOnClickListener(colourButtons);
            greenButton.setOnClickListener(colourButtons);
            blueButton.setOnClickListener(colourButtons);
            cyanButton.setOnClickListener(colourButtons);
            magentaButton.setOnClickListener(colourButtons);
            appleButton.setOnClickListener(colourButtons);
            greyButton.setOnClickListener(colourButtons);
            whiteButton.setOnClickListener(colourButtons);

            redButton.setOnLongClickListener(colourButtonsLong);
            orangeButton.setOnLongClickListener(colourButtonsLong);
            yellowButton.setOnLongClickListener(colourButtonsLong);
            greenButton.setOnLongClickListener(colourButtonsLong);
            blueButton.setOnLongClickListener(colourButtonsLong);
            cyanButton.setOnLongClickListener(colourButtonsLong);
            magentaButton.setOnLongClickListener(colourButtonsLong);
            appleButton.setOnLongClickListener(colourButtonsLong);
            greyButton.setOnLongClickListener(colourButtonsLong);
            whiteButton.setOnLongClickListener(colourButtonsLong);

            mCpd.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the G, P and 5 images in red in the three speed slots. The next setCurrentSpeed call
     * draws over them.
     */
    public void setGPSErrorDigits() {
        if (mHiv != null && mTiv != null && mUiv != null) {
            try {
                mHiv.setImageBitmap(mG);
                mTiv.setImageBitmap(mP);
                mUiv.setImageBitmap(mFive);

                mHiv.setColorFilter(Color.RED);
                mTiv.setColorFilter(Color.RED);
                mUiv.setColorFilter(Color.RED);
            } catch (Exception e) {
            }
        }
    }

    public void setLitespeed(float speed) {
        try {
            LitespeedDialog dlg = new LitespeedDialog(this, speed, Preferences.SpeedUnit, Preferences.ConversionFactor, Preferences.LitespeedModeEnabled);

            ToggleButton enableButton = (ToggleButton) dlg.findViewById(R.id.litespeedEnabledButton);
            enableButton.setOnCheckedChangeListener((buttonView, isChecked) -> onLitespeedEnabledChanged(buttonView, isChecked));


            Button save = dlg.findViewById(R.id.buttonSave);
            save.setOnClickListener(v -> onLitespeedSave(dlg, v));

            Button cancel = dlg.findViewById(R.id.buttonCancel);
            cancel.setOnClickListener(v -> onLitespeedCancel(dlg, v));

            dlg.show();
        } catch (Exception e) {
            // "##" in the error text is replaced by the current Litespeed threshold.
            misc.makeLongToast(this, (res.getString(R.string.litespeedOpeningError).replace("##", String.valueOf(Preferences.LitespeedThreshold))));
        }
    }

    @SuppressLint("NonConstantResourceId")
    public void setSpeedUnit(int unit) {
        // Any unit that is not kph or kts is treated as mph.
        try {
            //update the conversion factor used when displaying the speed value
            if (unit == R.string.kph) {
                // ConversionFactor turns metres per second into the unit. DistanceConversionFactor
                // is metres per unit: 1000 per km, 1852 per nautical mile, 1609.344 per mile.
                Preferences.ConversionFactor = 3.6f;
                Preferences.DistanceConversionFactor = 1000;
            } else if (unit == R.string.kts) {
                // 1 m/s is about 1.944 knots, so 10 m/s shows as 19.4.
                Preferences.ConversionFactor = 1.9438444f;
                Preferences.DistanceConversionFactor = 1852;
            } else {
                Preferences.ConversionFactor = 2.2369f;
                Preferences.DistanceConversionFactor = 1609.344f;
            }

            //Set the correct speed unit image in the speed panel
            if (mSpeedUnitImage != null) {
                if (unit == R.string.kph) {
                    // The "_o" unit images are used whenever a speed offset percentage is set.
                    if (Preferences.SpeedOffsetPC != 0)
                        mSpeedUnitImage.setImageBitmap(mKMH_o);
                    else
                        mSpeedUnitImage.setImageBitmap(mKMH);
                } else if (unit == R.string.kts) {
                    if (Preferences.SpeedOffsetPC != 0)
                        mSpeedUnitImage.setImageBitmap(mKTS_o);
                    else
                        mSpeedUnitImage.setImageBitmap(mKTS);
                } else {
                    if (Preferences.SpeedOffsetPC != 0)
                        mSpeedUnitImage.setImageBitmap(mMPH_o);
                    else
                        mSpeedUnitImage.setImageBitmap(mMPH);
                }
                mSpeedUnitImage.setColorFilter(Preferences.FilterColour);
            }

            //update the altitude panel to show either M or FT
            if (mAltLabel != null) {
                // Metres are shown only with kph. Both knots and mph show feet.
                if (unit == R.string.kph)
                    mAltLabel.setImageBitmap(mAltLabelBitmapM);
                else
                    mAltLabel.setImageBitmap(mAltLabelBitmapFT);
            }

            // Stored before the warning list refresh and the save below, so both run with the new
            // unit already in Preferences.
            Preferences.SpeedUnit = unit;

            //refresh the active speed warnings for the new speed unit
            setActiveSpeedWarningList();

            //save the new speed unit
            Preferences.SaveSpeedUnit(this);

        } catch (Exception e) {
        }
    }

    public void setSpeedtouch(float speed) {
        try {
            SpeedTouchDialog dlg = new SpeedTouchDialog(this, speed, Preferences.SpeedUnit, Preferences.ConversionFactor, Preferences.SpeedTouchMode);

            ToggleButton enableButton = (ToggleButton) dlg.findViewById(R.id.speedTouchEnabledButton);
            enableButton.setOnCheckedChangeListener((buttonView, isChecked) -> onSpeedTouchEnabledChanged(buttonView, isChecked));

            Button close = dlg.findViewById(R.id.buttonClose);
            close.setOnClickListener(v -> onSpeedTouchClose(dlg, v));

            dlg.show();
        } catch (Exception e) {
            // "##" in the error text is replaced by the current SpeedTouch threshold.
            misc.makeLongToast(this, (res.getString(R.string.speedTouchOpeningError).replace("##", String.valueOf(Preferences.SpeedTouchThreshold))));
        }
    }

}
