package org.belriro.android.digihudpro;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import callbacks.ActivityCallback;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, SensorEventListener, ActivityCallback {

	// FILES
	Bitmap mMPH, mKMH, mKTS, mMPH_o, mKMH_o, mKTS_o, mClockZero, mColonActive,
			mColonInactive, mTRIP, mTRIP2, mTRIP3, mZero, mOne, mTwo, mThree, mFour, mFive, mSix,
			mSeven, mEight, mNine, mZeroD, mOneD, mTwoD, mThreeD, mFourD,
			mFiveD, mSixD, mSevenD, mEightD, mNineD, mVMAX, mVAVE, mG,
			mMinus, mBlank, mDay_Auto, mDay, mNight_Auto, mNight,
			mCompass, mCompassMask, mCompass_n, mCompass_ne, mCompass_e,
			mCompass_se, mCompass_s, mCompass_sw, mCompass_w, mCompass_nw,
			mAltLabelBitmapM, mAltLabelBitmapFT,
			mCompassMaskFade, mCompassMaskBezel, mAm, mPm, mP,
			mClockOne, mClockTwo, mClockThree, mClockFour, mClockFive, mClockSix,
			mClockSeven, mClockEight, mClockNine, mDecimal, mSpeedWarningOffOverride,
			mSpeedWarningOnOverride, mSpeedTouch_Locked, mSpeedTouch_Unlocked, mSpeedTouch_Unlocked_inactive;
	
	// Font images are looked up by name from this class, using the font
	// prefix and glow suffix below
	Class<R.drawable> resDrawable = R.drawable.class;
	private String mGlowSuffix = "_n";
	private String mFontIndicator = "a_";
	static Bitmap msat_active;
	static Bitmap msat_inactive;
	static Bitmap msat_active_mock;
	private boolean mSpeedTouchModeActive = false;

	private LinearLayout mllCompass;
	private LinearLayout mllSimpleCompass;

	private ImageView mTRIPiv;
	// Other
	private Resources res;
	static float mDensityRelatedMultiplier;

	/** Initialises the images as Bitmaps */
	private void initialiseBitmaps() {
		// Any failure stops the whole method, so every bitmap after the failing line stays null or
		// keeps its previous value. A missing font resource name throws NoSuchFieldException, and
		// that lands in the Exception catch.
		try {
			mMPH = BitmapFactory.decodeResource(res, R.drawable.mph);
			mKMH = BitmapFactory.decodeResource(res, R.drawable.kmh);
			mKTS = BitmapFactory.decodeResource(res, R.drawable.kts);
			mMPH_o = BitmapFactory.decodeResource(res, R.drawable.mph_o);
			mKMH_o = BitmapFactory.decodeResource(res, R.drawable.kmh_o);
			mKTS_o = BitmapFactory.decodeResource(res, R.drawable.kts_o);
			mVAVE = BitmapFactory.decodeResource(res, R.drawable.vave);
			mVMAX = BitmapFactory.decodeResource(res, R.drawable.vmax);

			// NUMBERS / LETTERS
			mBlank = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "blank" +
							mGlowSuffix).getInt(null));		
			
			// Resource names are built as prefix + glyph + suffix, so the default fields give
			// "a_zero_n". getInt(null) works because R.drawable fields are static.
			mZero = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "zero" +
							mGlowSuffix).getInt(null));
			mOne = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "one" +
							mGlowSuffix).getInt(null));
			mTwo = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "two" +
							mGlowSuffix).getInt(null));
			mThree = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator +
							"three" + mGlowSuffix).getInt(null));
			mFour = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "four" +
							mGlowSuffix).getInt(null));
			mFive = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "five"+
							mGlowSuffix).getInt(null));
			mSix = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "six" +
							mGlowSuffix).getInt(null));
			mSeven = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator +
							"seven" + mGlowSuffix).getInt(null));
			mEight = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "eight" +
							mGlowSuffix).getInt(null));
			mNine = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "nine" +
							mGlowSuffix).getInt(null));
			mMinus = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator +
							"minus" + mGlowSuffix).getInt(null));

			// NUMBERS / LETTERS | DIM
			mZeroD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "zero_d" + mGlowSuffix).getInt(null));
			mOneD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "one_d" + mGlowSuffix).getInt(null));
			mTwoD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "two_d" + mGlowSuffix).getInt(null));
			mThreeD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "three_d" + mGlowSuffix).getInt(null));
			mFourD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "four_d" + mGlowSuffix).getInt(null));
			mFiveD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "five_d" + mGlowSuffix).getInt(null));
			mSixD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "six_d" + mGlowSuffix).getInt(null));
			mSevenD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "seven_d" + mGlowSuffix).getInt(null));
			mEightD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "eight_d" + mGlowSuffix).getInt(null));
			mNineD = BitmapFactory.decodeResource(res, resDrawable.getField(
							mFontIndicator + "nine_d" + mGlowSuffix).getInt(null));
			mG = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "g" +
							mGlowSuffix).getInt(null));
			mP = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator + "p" +
							mGlowSuffix).getInt(null));
			// The decimal point takes no glow suffix, so its resource name is only prefix +
			// "decimal_active".
			mDecimal = BitmapFactory.decodeResource(res, resDrawable.getField(mFontIndicator +
							"decimal_active").getInt(null));

			mDay_Auto = BitmapFactory.decodeResource(res, R.drawable.day_auto);
			mDay = BitmapFactory.decodeResource(res, R.drawable.day);
			mNight_Auto = BitmapFactory.decodeResource(res, R.drawable.night_auto);
			mNight = BitmapFactory.decodeResource(res, R.drawable.night);

			mSpeedTouch_Locked = BitmapFactory.decodeResource(res, R.drawable.speedtouch_locked);
			mSpeedTouch_Unlocked = BitmapFactory.decodeResource(res, R.drawable.speedtouch_unlocked);
			mSpeedTouch_Unlocked_inactive = BitmapFactory.decodeResource(res,
							R.drawable.speedtouch_unlocked_inactive);
			mSpeedWarningOffOverride = BitmapFactory.decodeResource(res,
							R.drawable.speedwarning_alert_off);
			mSpeedWarningOnOverride = BitmapFactory.decodeResource(res,
							R.drawable.speedwarning_alert_cont);

			mAltLabelBitmapM = BitmapFactory.decodeResource(res, R.drawable.alt_m);
			mAltLabelBitmapFT = BitmapFactory.decodeResource(res, R.drawable.alt_ft);

			// The satellite icons are static. When the preference is "0" they are not reloaded and
			// keep whatever an earlier load assigned.
			if (!Preferences.defineSatelliteIcon
					.equals("0")) {
				msat_active = BitmapFactory.decodeResource(res, R.drawable.sat_active);
				msat_inactive = BitmapFactory.decodeResource(res, R.drawable.sat_inactive);
				msat_active_mock = BitmapFactory.decodeResource(res, R.drawable.sat_active_mock);
			}

			// Trip, compass and clock images are decoded only when their preference is on. Code
			// that uses them must cope with null.
			if (Preferences.ShowTripPref) {
				mTRIP = BitmapFactory.decodeResource(res, R.drawable.trip);
				mTRIP2 = BitmapFactory.decodeResource(res, R.drawable.trip2);
				mTRIP3 = BitmapFactory.decodeResource(res, R.drawable.trip3);
			}
			if (Preferences.ShowCompassPref) {

				mCompass = BitmapFactory.decodeResource(res, R.drawable.compass);
				mCompassMask = BitmapFactory.decodeResource(res, R.drawable.compassmask);
				mCompassMaskBezel = BitmapFactory.decodeResource(res, R.drawable.compassmaskbezel);
				mCompassMaskFade = BitmapFactory.decodeResource(res, R.drawable.compassmaskfade);

				mCompass_n = BitmapFactory.decodeResource(res, R.drawable.compass_n);
				mCompass_ne = BitmapFactory.decodeResource(res, R.drawable.compass_ne);
				mCompass_e = BitmapFactory.decodeResource(res, R.drawable.compass_e);
				mCompass_se = BitmapFactory.decodeResource(res, R.drawable.compass_se);
				mCompass_s = BitmapFactory.decodeResource(res, R.drawable.compass_s);
				mCompass_sw = BitmapFactory.decodeResource(res, R.drawable.compass_sw);
				mCompass_w = BitmapFactory.decodeResource(res, R.drawable.compass_w);
				mCompass_nw = BitmapFactory.decodeResource(res, R.drawable.compass_nw);
			}

			if (Preferences.ShowClockPref) {

				// Clock sizes scale with mDensityRelatedMultiplier and the casts truncate. With a
				// multiplier of 1.5 the height is 52, digits are 34 wide, AM/PM 48 and colons 18.
				// A multiplier of 0 gives zero sizes, which createScaledBitmap rejects.
				int myHeight = (int) (35f * mDensityRelatedMultiplier);

				// AM
				mAm = (BitmapFactory.decodeResource(res, R.drawable.am));
				mAm = Bitmap.createScaledBitmap(mAm, (int) (32f * mDensityRelatedMultiplier),
						myHeight, false);

				// PM
				mPm = (BitmapFactory.decodeResource(res, R.drawable.pm));
				mPm = Bitmap.createScaledBitmap(mPm, (int) (32f * mDensityRelatedMultiplier),
						myHeight, false);

				// Like the decimal point, colon resource names take no glow suffix.
				mColonActive = (BitmapFactory.decodeResource(res,
						resDrawable.getField(mFontIndicator + "colon_active").getInt(null)));
				mColonActive = Bitmap.createScaledBitmap(mColonActive,
						(int) (12f * mDensityRelatedMultiplier), myHeight, false);
				mColonInactive = (BitmapFactory.decodeResource(res,
						resDrawable.getField(mFontIndicator + "colon_inactive").getInt(null)));
				mColonInactive = Bitmap.createScaledBitmap(mColonInactive,
						(int) (12f * mDensityRelatedMultiplier), myHeight, false);

				// The clock digits are scaled copies of mZero..mNine, so those must be decoded
				// earlier in this method. If any is null, scaling throws and the rest of the clock
				// set is skipped.
				mClockOne = Bitmap.createScaledBitmap(mOne,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockTwo = Bitmap.createScaledBitmap(mTwo,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockThree = Bitmap.createScaledBitmap(mThree,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockFour = Bitmap.createScaledBitmap(mFour,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockFive = Bitmap.createScaledBitmap(mFive,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockSix = Bitmap.createScaledBitmap(mSix,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockSeven = Bitmap.createScaledBitmap(mSeven,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockEight = Bitmap.createScaledBitmap(mEight,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockNine = Bitmap.createScaledBitmap(mNine,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
				mClockZero = Bitmap.createScaledBitmap(mZero,
						(int) (23f * mDensityRelatedMultiplier), myHeight, false);
			
			}
		} catch (OutOfMemoryError oom) {
		} catch (Exception ignored) {
		}
	}

	/** Destroys the root view (if it exists) so memory is freed */
	private void killRootView() {
		try {
			final ViewGroup rootView = (ViewGroup) this.findViewById(android.R.id.content);
			// Only the first child of the content view is examined. When there is none, nothing is
			// released and no GC is requested.
			View fragmentContainer = rootView.getChildAt(0);
			if (fragmentContainer != null) {
				// If the map fragment is present it goes through a fragment transaction. Otherwise
				// the container's drawables are unbound directly.
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.g0(R.id.mapfrag);
				if (mapFragment != null) {
					final FragmentTransaction ft = getSupportFragmentManager().l();
					ft.k(mapFragment);
					ft.f();
					getSupportFragmentManager().d0();
				} else {
					unbindDrawables(fragmentContainer);
				}
				System.gc();
			}
		} catch (Exception ignored) {
		}
	}


	/**
	 * The dialog parameters are unused. They only match the dialog click-listener signature. The
	 * request code is 1.
	 */
	private void requestForegroundLocationPermission(final DialogInterface dialog, final int id) {
		this.requestPermissions(
				new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 1);
	}

	private void onGpsSettingsClicked(final DialogInterface dialog, final int id) {
		showGpsOptions();
	}

	private static void onGpsCancelClicked(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}

	private void onMenuButtonClicked(View view) {
		// A tap opens the menu only when the touch menu is enabled. The long-press handler covers
		// the opposite case, so exactly one gesture opens it.
		if (!mSpeedTouchModeActive) {
			if (Preferences.TouchMenuEnabledPref) {
				openOptionsMenu();
			}
		}
	}

	/**
	 * Unlike the other toggles, this one is not blocked by speed-touch mode.
	 */
	private void onTimerToggleClicked(View view) {
		Preferences.ShowTimer = !Preferences.ShowTimer;
		misc.makeShortToast(this, Preferences.ShowTimer == true ? R.string.clockShowingTimerMessage : R.string.clockShowingClockMessage);
	}

	private static void onElapsedTimeResetConfirmed(final DialogInterface dialog, final int which) {
		Preferences.ElapsedTimeMillis = 0.0F;
	}

	private static void onElapsedTimeResetCancelled(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

	/**
	 * Returning true consumes the long press. In speed-touch mode it returns false, so the event
	 * is left unhandled.
	 */
	private boolean onElapsedTimeLongClicked(View view) {
		if (!mSpeedTouchModeActive) {
			// The dialog is not cancelable, so only Yes or No can dismiss it. With confirmations
			// off, the reset happens at once.
			if (Preferences.ShowConfirmationPref) {
				try {
					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.elapsedTimeResetTitle)
							.setMessage(R.string.elapsedTimeResetConfirm)
							.setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.yes, (dialog, which) -> onElapsedTimeResetConfirmed(dialog, which));
					alert.setNegativeButton(R.string.no, (dialog, which) -> onElapsedTimeResetCancelled(dialog, which));
					alert.create().show();
				} catch (Exception ignored) {
				}
			} else {
				Preferences.ElapsedTimeMillis = 0;
			}
			return true;
		} else {
			return false;
		}
	}

	private void onShowSimpleCompassClicked(View view) {
		// This flips ShowOdometer rather than setting it, while the layout switch is fixed: simple
		// compass shown, full compass hidden.
		Preferences.ShowOdometer = !Preferences.ShowOdometer;
		mllCompass.setVisibility(View.GONE);
		mllSimpleCompass.setVisibility(View.VISIBLE);
		updateValues();
	}

	private void onShowFullCompassClicked(View view) {
		Preferences.ShowOdometer = !Preferences.ShowOdometer;
		mllCompass.setVisibility(View.VISIBLE);
		mllSimpleCompass.setVisibility(View.GONE);
		updateValues();
	}

	private void onTripResetConfirmed(final DialogInterface dialog, final int which) {
		resetCurrentTrip();
	}

	private static void onTripResetCancelled(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

	private boolean onTripResetLongClicked(View view) {
		if (!mSpeedTouchModeActive) {
			if (Preferences.ShowConfirmationPref) {
				try {
					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					int message;
					switch (Preferences.TripID) {
						// Any TripID outside 1..3 falls through to case 1 and uses the first
						// trip's message.
						default:
						case 1:
							message = R.string.tripResetConfirm;
							break;
						case 2:
							message = R.string.trip2ResetConfirm;
							break;
						case 3:
							message = R.string.trip3ResetConfirm;
							break;

					}
					alert.setTitle(R.string.tripResetTitle).setMessage(message).setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.yes, (dialog, which) -> onTripResetConfirmed(dialog, which));
					alert.setNegativeButton(R.string.no, (dialog, which) -> onTripResetCancelled(dialog, which));
					alert.create().show();
				} catch (Exception ignored) {
				}
			} else {
				resetCurrentTrip();
			}
			return true;
		} else {
			return false;
		}
	}

	private void onTripSelectClicked(View view) {
		if (!mSpeedTouchModeActive) {
			switch (Preferences.TripID) {
				// This cycles 1 → 2 → 3 → 1. Any other TripID is treated as 1 and moves to 2.
				default:
				case 1:
					Preferences.TripID = 2;
					if (mTRIPiv != null) {
						// The trip image is decoded here because initialiseBitmaps loads trip
						// images only when ShowTripPref is set.
						mTRIP2 = BitmapFactory.decodeResource(
								res, R.drawable.trip2);
						mTRIPiv.setImageBitmap(mTRIP2);
					}
					break;
				case 2:
					Preferences.TripID = 3;
					if (mTRIPiv != null) {
						mTRIP3 = BitmapFactory.decodeResource(
								res, R.drawable.trip3);
						mTRIPiv.setImageBitmap(mTRIP3);
					}
					break;
				case 3:
					Preferences.TripID = 1;
					if (mTRIPiv != null) {
						mTRIP = BitmapFactory.decodeResource(res, R.drawable.trip);
						mTRIPiv.setImageBitmap(mTRIP);
					}
					break;
			}
			updateValues();
		}
	}

	private boolean onMenuButtonLongClicked(View view) {
		// A long press opens the menu only when the tap menu is disabled. When it is enabled,
		// returning false leaves the long press unconsumed.
		if (!Preferences.TouchMenuEnabledPref) {
			openOptionsMenu();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The "all reset" toast appears only on this confirmed path. Resetting without confirmation
	 * shows no toast.
	 */
	private void onAllResetConfirmed(final DialogInterface dialog, final int which) {
		resetAllValues();
		misc.makeShortToast(this, R.string.allResetDone);
	}

	private static void onAllResetCancelled(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

	private boolean onAllResetLongClicked(View view) {
		if (!mSpeedTouchModeActive) {
			if (Preferences.ShowConfirmationPref) {
				try {
					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.allResetConfirmTitle)
							.setMessage(R.string.allResetConfirm)
							.setCancelable(false)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.yes, (dialog, which) -> onAllResetConfirmed(dialog, which))
							.setNegativeButton(R.string.no, (dialog, which) -> onAllResetCancelled(dialog, which));
					alert.create().show();
				} catch (Exception ignored) {
				}
			} else {
				resetAllValues();
			}
			return true;
		} else {
			return false;
		}
	}

	private void onPauseToggleClicked(View view) {
		if (!mSpeedTouchModeActive) {
			// The pause state is saved immediately, so it persists even if the activity ends
			// before the next save.
			Preferences.Paused = !Preferences.Paused;
			Preferences.Save(this);
			if (Preferences.Paused) {
				misc.makeLongToast(this, R.string.pausePaused);
			} else {
				misc.makeLongToast(this, R.string.pauseResumed);
			}
		}
	}

}
