package org.belriro.android.digihudpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import callbacks.ActivityCallbacks;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.colours;
import org.belriro.android.digihudpro.helpers.screen;

import wei.mark.standout.StandOutWindow;

/**
 * Dashboard screen. The methods here redraw the clock and altitude from digit bitmaps, and move
 * between the full and lite screens as speed changes.
 */
public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, ActivityCallbacks {

    private LinearLayout mllAltitude;
    private ImageView mAltMinusiv, mAlt10Kiv, mAltKiv, mAltHiv, mAltTiv, mAltUiv;

    ArrayList<HashMap<String, String>> mActiveSpeedWarningsList;

    private int mClockHour, mClockMinute, mClockSecond, mHours1, mHours2, mMinutes1, mMinutes2, mSeconds1, mSeconds2;
    private ImageView mClockImageView, mHiv, mTiv, mUiv, mImageReset, mImageLogging;
    boolean mIsPM;
    private Calendar mCal;
    /**
     * Flipped on every refreshDigitalDisplay call. It drives the blinking colon and the blinking
     * pause and logging icons, so they all flash in step.
     */
    boolean mIsColonActive = true;

    Bitmap mAm, mPm, mBaseBitmap, mBlank, mColonActive, mColonInactive, mMinus;
    Bitmap mZero, mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine;
    int mDarkerFilter;

    static float mDensityRelatedMultiplier; // Allow us to scale the clock bitmaps to fit multiple screen sizes

    private boolean mLitespeedModeActive = false;
    private boolean mLitespeedModeUserActivated = false;

    /**
     * Called once per clock tick. Builds the clock image in timer mode (elapsed h:mm:ss) or
     * wall-clock mode, then blinks the paused and logging indicators. Any failure, including
     * running out of memory, skips that frame silently.
     */
    private void refreshDigitalDisplay() {

        mIsColonActive = !mIsColonActive;

        if (mClockImageView != null) {
            try {
                if (Preferences.ShowClockPref) {

                    if (Preferences.ShowTimer) {

                        // Elapsed time is split into fields, e.g. 3,723,000 ms gives 1 h, 2 min, 3
                        // s. Hours wrap at 100 because only two hour digits are drawn.
                        float elapsedTimeMilliseconds = Preferences.ElapsedTimeMillis;

                        mClockHour = ((int) ((elapsedTimeMilliseconds / (1000 * 60 * 60)) % 100));

                        mClockMinute = ((int) ((elapsedTimeMilliseconds / (1000 * 60)) % 60));

                        mClockSecond = (int) ((elapsedTimeMilliseconds / 1000) % 60);

                        mHours1 = mClockHour / 10;

                        mHours2 = mClockHour % 10;

                    } else
                    {

                        // This grabs the users current default timezone
                        mCal = Calendar.getInstance(TimeZone.getDefault());

                        mClockHour = mCal.get(Calendar.HOUR_OF_DAY);
                        mClockMinute = mCal.get(Calendar.MINUTE);
                        mClockSecond = mCal.get(Calendar.SECOND);


                        if (Preferences.Use24HourClockFormat == true) {

                            mHours1 = mClockHour / 10;
                            mHours2 = mClockHour % 10;
                        } else {

                            // Hours 13..23 become 1..11 PM and 12 stays 12 PM. Hours 0..11 are AM
                            // and are shown as they are.
                            if (mClockHour > 12) {
                                mHours1 = (mClockHour - 12) / 10;
                                mHours2 = (mClockHour - 12) % 10;
                                mIsPM = true;
                            } else if (mClockHour == 12) {

                                mHours1 = 1;
                                mHours2 = 2;
                                mIsPM = true;
                            } else {

                                mHours1 = mClockHour / 10;
                                mHours2 = mClockHour % 10;
                                mIsPM = false;
                            }
                        }
                    }

                    mMinutes1 = mClockMinute / 10;

                    mMinutes2 = mClockMinute % 10;

                    mSeconds1 = mClockSecond / 10;

                    mSeconds2 = mClockSecond % 10;

                    // The canvas is 172 x 40 units scaled by the density multiplier. Every x
                    // offset below uses the same units, so moving one position means checking the
                    // others for overlap.
                    mBaseBitmap = Bitmap.createBitmap((int) (172 * mDensityRelatedMultiplier), (int) (40 * mDensityRelatedMultiplier),
                            Bitmap.Config.ARGB_8888);

                    Canvas _myCanvas = new Canvas(mBaseBitmap);

                    Bitmap _theNumber = null;
                    // In 12-hour mode the tens digit is drawn only for hours 10..12 and 22..23,
                    // when the shown hour has two digits, so 9:05 has no leading zero. The timer
                    // always draws both hour digits.
                    if (!Preferences.Use24HourClockFormat) {
                        if ((mClockHour > 9 && mClockHour < 13) || (mClockHour > 21) || Preferences.ShowTimer) {
                            _theNumber = getClockBitmap(mHours1);
                            _myCanvas.drawBitmap(_theNumber, 0, 0, null);
                        }
                    } else {
                        _theNumber = getClockBitmap(mHours1);
                        _myCanvas.drawBitmap(_theNumber, 0, 0, null);
                    }

                    _theNumber = getClockBitmap(mHours2);
                    _myCanvas.drawBitmap(_theNumber, (24f * mDensityRelatedMultiplier), 0, null);

                    // In timer mode the first colon stays lit and only the seconds colon blinks.
                    if (mIsColonActive || Preferences.ShowTimer) {
                        _myCanvas.drawBitmap(mColonActive, (int) ((46f * mDensityRelatedMultiplier)), 0, null);
                    } else {
                        _myCanvas.drawBitmap(mColonInactive, (int) ((46f * mDensityRelatedMultiplier)), 0, null);
                    }

                    _theNumber = getClockBitmap(mMinutes1);
                    _myCanvas.drawBitmap(_theNumber, (56f * mDensityRelatedMultiplier), 0, null);

                    _theNumber = getClockBitmap(mMinutes2);
                    _myCanvas.drawBitmap(_theNumber, (81.0f * mDensityRelatedMultiplier), 0, null);

                    if (Preferences.ShowTimer) {
                        if (mIsColonActive) {

                            _myCanvas.drawBitmap(mColonActive, (int) ((102f * mDensityRelatedMultiplier)), 0, null);
                        } else {
                            _myCanvas.drawBitmap(mColonInactive, (int) ((102f * mDensityRelatedMultiplier)), 0, null);
                        }

                        _theNumber = getClockBitmap(mSeconds1);
                        _myCanvas.drawBitmap(_theNumber, (113f * mDensityRelatedMultiplier), 0, null);

                        _theNumber = getClockBitmap(mSeconds2);
                        _myCanvas.drawBitmap(_theNumber, (137f * mDensityRelatedMultiplier), 0, null);

                    } else if (Preferences.ShowClockSecondsPref) {

                        Bitmap tempBitmap = getClockBitmap(mSeconds1);
                        Bitmap tempBitmap2 = getClockBitmap(mSeconds2);

                        double scaleFactor = .6;

                        Bitmap tempBitmap3 = Bitmap.createScaledBitmap(tempBitmap, (int) (tempBitmap.getWidth() * scaleFactor), (int) (tempBitmap2.getHeight() * scaleFactor), false);
                        _myCanvas.drawBitmap(tempBitmap3, (107f * mDensityRelatedMultiplier), 0, null);

                        tempBitmap3 = Bitmap.createScaledBitmap(tempBitmap2, (int) (tempBitmap2.getWidth() * scaleFactor), (int) (tempBitmap2.getHeight() * scaleFactor), false);
                        _myCanvas.drawBitmap(tempBitmap3, (121f * mDensityRelatedMultiplier), 0, null);
                    } else if (!Preferences.Use24HourClockFormat) {

                        if (mIsPM) {
                            _myCanvas.drawBitmap(mPm, (107f * mDensityRelatedMultiplier), 0, null);
                        } else {
                            _myCanvas.drawBitmap(mAm, (107f * mDensityRelatedMultiplier), 0, null);
                        }
                    }

                    // An immutable copy goes to the view and the working bitmap is dropped, so the
                    // next tick starts from a fresh canvas.
                    Bitmap result = mBaseBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    mClockImageView.setImageBitmap(result);
                    mClockImageView.setColorFilter(Preferences.FilterColour);
                    mBaseBitmap = null;
                }
            } catch (Exception exception) {

            } catch (OutOfMemoryError outOfMemoryError) {

            }
        }
        try {
            // While paused, the reset icon and the mHiv, mTiv and mUiv views flash with the colon.
            // If any of those three is null, the exception is caught here and the logging block
            // below still runs.
            if (Preferences.Paused) {

                if (mImageReset != null && Preferences.ShowPauseResetPref) {

                    if (mIsColonActive == true) {
                        mImageReset.setColorFilter(Preferences.FilterColour);
                    } else {
                        mImageReset.setColorFilter(mDarkerFilter);
                    }
                }

                if (mIsColonActive == true) {
                    mHiv.setColorFilter(Preferences.FilterColour);
                    mTiv.setColorFilter(Preferences.FilterColour);
                    mUiv.setColorFilter(Preferences.FilterColour);
                } else {
                    mHiv.setColorFilter(mDarkerFilter);
                    mTiv.setColorFilter(mDarkerFilter);
                    mUiv.setColorFilter(mDarkerFilter);
                }
            }
        } catch (Exception ex) {

        }

        try {
            // The logging icon alternates between full red and red at 30% alpha.
            if (Preferences.Logging) {

                if (mImageLogging != null) {

                    if (mIsColonActive == true) {
                        mImageLogging.setColorFilter(Color.RED);
                    } else {
                        mImageLogging.setColorFilter(colours.alphaFilter(Color.RED, .3f));
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    // Deals with the possibility of switching to/from the lite screen depending on speed and speed threshold
    private void liteSpeedSwitcher() {
        // MAP mode is never switched. When the feature is enabled, reaching the threshold in FULL
        // moves to LITE and marks the switch as automatic. Dropping below the threshold returns to
        // FULL only if the lite screen was automatic and not chosen by the user.
        try {
            if (Preferences.ScreenMode != screen.MAP) {
                if (Preferences.LitespeedModeEnabled == true) {
                    if (Preferences.ScreenMode == screen.FULL) {
                        if (Preferences.CurrentSpeed >= Preferences.LitespeedThreshold) {
                            mLitespeedModeActive = true;

                            // The mode is stored before SwitchScreenMode, initView and
                            // updateValues run, in that order.
                            Preferences.ScreenMode = screen.LITE;

                            SwitchScreenMode(screen.LITE);

                            initView();
                            updateValues();
                        }
                    }

                    // Right after an automatic switch above, speed is still at or above the
                    // threshold, so this branch cannot undo it in the same call.
                    if (Preferences.ScreenMode == screen.LITE && mLitespeedModeActive == true && mLitespeedModeUserActivated == false) {
                        if (Preferences.CurrentSpeed < Preferences.LitespeedThreshold) {
                            mLitespeedModeActive = false;

                            Preferences.ScreenMode = screen.FULL;

                            SwitchScreenMode(screen.FULL);

                            initView();
                            updateValues();
                        }
                    }
                } else {
                    if (Preferences.ScreenMode == screen.LITE && mLitespeedModeActive == true && mLitespeedModeUserActivated == false) {
                        if (Preferences.CurrentSpeed >= Preferences.LitespeedThreshold) {
                            mLitespeedModeActive = false;

                            Preferences.ScreenMode = screen.FULL;

                            SwitchScreenMode(screen.FULL);

                            initView();
                            updateValues();
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    private void openWindowMode() {
        // Settings are saved before this activity finishes and the floating window is shown in its
        // place.
        Preferences.Save(DigiHUDProActivity.this);

        StandOutWindow.show(DigiHUDProActivity.this, FloatingWindow.class);

        finish();
    }

    /**
     * Clears all three trips, the timer and the averages. The reset icon goes back to full colour
     * so it is not left in the dimmed blink state.
     */
    private void resetAllValues() {
        Preferences.RunningDistance = 0;
        Preferences.ElapsedTimeMillis = 0;
        Preferences.RunningMillis = 0;
        Preferences.TripDistance3 = 0f;
        Preferences.TripDistance2 = 0f;
        Preferences.TripDistance = 0f;
        Preferences.AverageSpeed = 0;
        Preferences.ResetCurrentSpeed();

        Preferences.ResetVMax();

        if (mImageReset != null) {
            mImageReset.setColorFilter(Preferences.FilterColour);
        }
    }

    private void resetCurrentTrip() {
        // TripID selects trip 1..3. Any other value resets trip 1.
        switch (Preferences.TripID) {

            case 1:
                Preferences.TripDistance = 0;
                break;

            case 2:
                Preferences.TripDistance2 = 0f;
                break;

            case 3:

                Preferences.TripDistance3 = 0f;
                break;

            default:
                Preferences.TripDistance = 0f;
                break;
        }
        updateValues();
    }

    private void restartClock() {
        stopClock();
        startClock();
    }

    private void setActiveSpeedWarningList() {
        // Opened with the current speed unit and profile, so call again after either changes. The
        // list is replaced, not merged.
        SpeedWarningDatabase database = new SpeedWarningDatabase(DigiHUDProActivity.this, Preferences.SpeedUnit);
        mActiveSpeedWarningsList = database.getAllActiveSpeedWarnings(Preferences.ProfileId);
    }

    /**
     * Draws altitude as up to five digits plus a sign: metres when the speed unit is kph,
     * otherwise feet. Leading zeros are blank and the minus sign sits just left of the highest
     * digit.
     */
    private void setAltitudeValue() {
        if (mllAltitude != null) {
            try {
                int _altitude;

                if (Preferences.SpeedUnit == R.string.kph) {
                    _altitude = (int) Preferences.AltitudeReading;
                } else {
                    // Metres to feet, truncated toward zero, e.g. 100.0 m gives 328 ft.
                    _altitude = (int) (Preferences.AltitudeReading * 3.2808f);
                }

                boolean _isNegative = false;
                if (_altitude < 0) _isNegative = true;

                // The separate minus slot is cleared on every call. It is filled again only for
                // negative values of 10000 or more.
                if (mAltMinusiv != null) {
                    mAltMinusiv.setImageBitmap(mBlank);
                }

                if (_isNegative) {
                    _altitude *= -1;
                }

                int _10000 = 0;
                int _1000 = 0;
                int _100 = 0;
                int _10 = 0;
                int _1 = 0;

                // Digits of the absolute value. Anything from 100000 up loses its higher digits,
                // e.g. 4,305 gives 0, 4, 3, 0, 5.
                _10000 = _altitude % 100000 / 10000;
                _1000 = _altitude % 10000 / 1000;
                _100 = _altitude % 1000 / 100;
                _10 = _altitude % 100 / 10;
                _1 = _altitude % 10;

                if (mAlt10Kiv != null) {
                    switch (_10000) {
                        case 1:
                            mAlt10Kiv.setImageBitmap(mOne);
                            break;
                        case 2:
                            mAlt10Kiv.setImageBitmap(mTwo);
                            break;
                        case 3:
                            mAlt10Kiv.setImageBitmap(mThree);
                            break;
                        case 4:
                            mAlt10Kiv.setImageBitmap(mFour);
                            break;
                        case 5:
                            mAlt10Kiv.setImageBitmap(mFive);
                            break;
                        case 6:
                            mAlt10Kiv.setImageBitmap(mSix);
                            break;
                        case 7:
                            mAlt10Kiv.setImageBitmap(mSeven);
                            break;
                        case 8:
                            mAlt10Kiv.setImageBitmap(mEight);
                            break;
                        case 9:
                            mAlt10Kiv.setImageBitmap(mNine);
                            break;
                        // A zero digit is drawn only when a higher digit is present, such as the 0
                        // in 305. Otherwise the slot is blank.
                        default:
                            if (_altitude > 9999) {
                                mAlt10Kiv.setImageBitmap(mZero);
                            } else {
                                mAlt10Kiv.setImageBitmap(mBlank);
                            }
                            break;
                    }
                }

                if (mAltKiv != null) {
                    switch (_1000) {
                        case 1:
                            mAltKiv.setImageBitmap(mOne);
                            break;
                        case 2:
                            mAltKiv.setImageBitmap(mTwo);
                            break;
                        case 3:
                            mAltKiv.setImageBitmap(mThree);
                            break;
                        case 4:
                            mAltKiv.setImageBitmap(mFour);
                            break;
                        case 5:
                            mAltKiv.setImageBitmap(mFive);
                            break;
                        case 6:
                            mAltKiv.setImageBitmap(mSix);
                            break;
                        case 7:
                            mAltKiv.setImageBitmap(mSeven);
                            break;
                        case 8:
                            mAltKiv.setImageBitmap(mEight);
                            break;
                        case 9:
                            mAltKiv.setImageBitmap(mNine);
                            break;
                        default:
                            if (_altitude > 999) {
                                mAltKiv.setImageBitmap(mZero);
                            } else {
                                mAltKiv.setImageBitmap(mBlank);
                            }
                            break;
                    }
                }

                if (mAltHiv != null) {
                    switch (_100) {
                        case 1:
                            mAltHiv.setImageBitmap(mOne);
                            break;
                        case 2:
                            mAltHiv.setImageBitmap(mTwo);
                            break;
                        case 3:
                            mAltHiv.setImageBitmap(mThree);
                            break;
                        case 4:
                            mAltHiv.setImageBitmap(mFour);
                            break;
                        case 5:
                            mAltHiv.setImageBitmap(mFive);
                            break;
                        case 6:
                            mAltHiv.setImageBitmap(mSix);
                            break;
                        case 7:
                            mAltHiv.setImageBitmap(mSeven);
                            break;
                        case 8:
                            mAltHiv.setImageBitmap(mEight);
                            break;
                        case 9:
                            mAltHiv.setImageBitmap(mNine);
                            break;
                        default:
                            if (_altitude > 99) {
                                mAltHiv.setImageBitmap(mZero);
                            } else {
                                mAltHiv.setImageBitmap(mBlank);
                            }
                            break;
                    }
                }
                if (mAltTiv != null) {
                    switch (_10) {
                        case 1:
                            mAltTiv.setImageBitmap(mOne);
                            break;
                        case 2:
                            mAltTiv.setImageBitmap(mTwo);
                            break;
                        case 3:
                            mAltTiv.setImageBitmap(mThree);
                            break;
                        case 4:
                            mAltTiv.setImageBitmap(mFour);
                            break;
                        case 5:
                            mAltTiv.setImageBitmap(mFive);
                            break;
                        case 6:
                            mAltTiv.setImageBitmap(mSix);
                            break;
                        case 7:
                            mAltTiv.setImageBitmap(mSeven);
                            break;
                        case 8:
                            mAltTiv.setImageBitmap(mEight);
                            break;
                        case 9:
                            mAltTiv.setImageBitmap(mNine);
                            break;
                        default:
                            if (_altitude > 9) {
                                mAltTiv.setImageBitmap(mZero);
                            } else {
                                mAltTiv.setImageBitmap(mBlank);
                            }
                            break;
                    }
                }
                if (mAltUiv != null) {
                    switch (_1) {
                        case 1:
                            mAltUiv.setImageBitmap(mOne);
                            break;
                        case 2:
                            mAltUiv.setImageBitmap(mTwo);
                            break;
                        case 3:
                            mAltUiv.setImageBitmap(mThree);
                            break;
                        case 4:
                            mAltUiv.setImageBitmap(mFour);
                            break;
                        case 5:
                            mAltUiv.setImageBitmap(mFive);
                            break;
                        case 6:
                            mAltUiv.setImageBitmap(mSix);
                            break;
                        case 7:
                            mAltUiv.setImageBitmap(mSeven);
                            break;
                        case 8:
                            mAltUiv.setImageBitmap(mEight);
                            break;
                        case 9:
                            mAltUiv.setImageBitmap(mNine);
                            break;
                        default:
                            // The units slot always shows a digit, so an altitude of 0 reads "0".
                            mAltUiv.setImageBitmap(mZero);
                            break;
                    }
                }
                // The minus replaces the blank slot left of the highest digit: -42 shows as blank,
                // blank, "-", 4, 2, and -12345 puts the minus in mAltMinusiv.
                if (_isNegative) {
                    if (_altitude >= 10000) {
                        if (mAltMinusiv != null) {
                            mAltMinusiv.setImageBitmap(mMinus);
                        }
                    }

                    if (_altitude >= 1000 && _altitude < 10000) {
                        if (mAlt10Kiv != null) {

                            mAlt10Kiv.setImageBitmap(mMinus);
                        }
                    }
                    if (_altitude >= 100 && _altitude < 1000) {
                        if (mAltKiv != null) {
                            mAltKiv.setImageBitmap(mMinus);
                        }
                    }
                    if (_altitude >= 10 && _altitude < 100) {
                        if (mAltHiv != null) {
                            mAltHiv.setImageBitmap(mMinus);
                        }
                    }
                    if (_altitude < 10) {
                        if (mAltTiv != null) {
                            mAltTiv.setImageBitmap(mMinus);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }
}
