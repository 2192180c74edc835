package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import callbacks.HudCallback;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.dialog.BrightnessDialog;
import org.belriro.android.digihudpro.dialog.SpeedOffsetDialog;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

/**
 * This is the main HUD screen. It draws the odometer and compass from digit bitmaps and hosts the
 * orientation, brightness and speed offset dialogs.
 */
public class DigiHUDProActivity extends BaseFragmentActivity implements
		SwipeInterface, SensorEventListener, HudCallback {
	private int mDayState;
	private Resources res;
	/**
	 * These are the digit images for the odometer and compass; mBlank stands in for a suppressed
	 * leading zero.
	 */
	Bitmap mBlank;
	Bitmap mZero;
	Bitmap mOne;
	Bitmap mTwo;
	Bitmap mThree;
	Bitmap mFour;
	Bitmap mFive;
	Bitmap mSix;
	Bitmap mSeven;
	Bitmap mEight;
	Bitmap mNine;
	private ImageView mSimpleCompassHiv;
	private ImageView mSimpleCompassTiv;
	private ImageView mSimpleCompassUiv;
	private ImageView mOMilKiv;
	private ImageView mO100Kiv;
	private ImageView mO10Kiv;
	private ImageView mOKiv;
	private ImageView mOHiv;
	private ImageView mOTiv;
	private ImageView mOUiv;
	/**
	 * This chooses whether the brightness dialog edits DayBrightness or NightBrightness.
	 */
	boolean mIsDayBrightness = true;

	@SuppressLint("SourceLockedOrientationActivity")
	private void setAndLockRotation(Boolean startLock) {
		try {
			// getRotation returns 0 to 3. Cases 8 and 9 also accept stored requested-orientation
			// values.
			if (startLock) {
				// this is the orientation we're currently rotated to
				Preferences.Orientation = this.getWindowManager()
						.getDefaultDisplay().getRotation();
			}
			int nOrient = misc.getDeviceNaturalOrientation(this.getApplicationContext());

			// requested orientations: 0 = landscape, 1 = portrait,
			// 8 = reverse landscape, 9 = reverse portrait
			switch (Preferences.Orientation) {
				case (1):
					if (nOrient == 1)
						setRequestedOrientation(0);
					else
						setRequestedOrientation(9);
					break;
				case (2):
				case (9):
					if (nOrient == 1)
						setRequestedOrientation(9);
					else
						setRequestedOrientation(8);
					break;
				case (3):
				case (8):
					if (nOrient == 1)
						setRequestedOrientation(8);
					else
						setRequestedOrientation(1);
					break;
				default:
					if (nOrient == 1)
						setRequestedOrientation(1);
					else
						setRequestedOrientation(0);
					break;
			}

		} catch (Exception e) {
		}
	}

	private void setCompassNumbers() {
		try {
			float bearing = Preferences.Bearing;
			// Bearing is split into hundreds, tens and units digits. Example: 305 gives 3, 0, 5;
			// 45 gives blank, 4, 5; 7 gives blank, blank, 7.
			int threeFactor = (int) ((bearing % 1000) / 100);
			int twoFactor = (int) ((bearing % 100) / 10);
			int oneFactor = (int) (bearing % 10);

			// A zero hundreds digit is always blank, so the compass never shows leading zeros in
			// that place.
			switch (threeFactor) {
				default:
					mSimpleCompassHiv.setImageBitmap(mBlank);
					break;
				case (1):
					mSimpleCompassHiv.setImageBitmap(mOne);
					break;
				case (2):
					mSimpleCompassHiv.setImageBitmap(mTwo);
					break;
				case (3):
					mSimpleCompassHiv.setImageBitmap(mThree);
					break;
				case (4):
					mSimpleCompassHiv.setImageBitmap(mFour);
					break;
				case (5):
					mSimpleCompassHiv.setImageBitmap(mFive);
					break;
				case (6):
					mSimpleCompassHiv.setImageBitmap(mSix);
					break;
				case (7):
					mSimpleCompassHiv.setImageBitmap(mSeven);
					break;
				case (8):
					mSimpleCompassHiv.setImageBitmap(mEight);
					break;
				case (9):
					mSimpleCompassHiv.setImageBitmap(mNine);
					break;
			}
			// A tens digit of zero is drawn only when the bearing is above 10, so 105 shows 0 in
			// the middle while single-digit bearings leave it blank.
			switch (twoFactor) {
				default:
					if (Preferences.Bearing > 10) {
						mSimpleCompassTiv.setImageBitmap(mZero);
					} else {
						mSimpleCompassTiv.setImageBitmap(mBlank);
					}
					break;
				case (1):
					mSimpleCompassTiv.setImageBitmap(mOne);
					break;
				case (2):
					mSimpleCompassTiv.setImageBitmap(mTwo);
					break;
				case (3):
					mSimpleCompassTiv.setImageBitmap(mThree);
					break;
				case (4):
					mSimpleCompassTiv.setImageBitmap(mFour);
					break;
				case (5):
					mSimpleCompassTiv.setImageBitmap(mFive);
					break;
				case (6):
					mSimpleCompassTiv.setImageBitmap(mSix);
					break;
				case (7):
					mSimpleCompassTiv.setImageBitmap(mSeven);
					break;
				case (8):
					mSimpleCompassTiv.setImageBitmap(mEight);
					break;
				case (9):
					mSimpleCompassTiv.setImageBitmap(mNine);
					break;
			}
			switch (oneFactor) {
				default:
					mSimpleCompassUiv.setImageBitmap(mZero);
					break;
				case (1):
					mSimpleCompassUiv.setImageBitmap(mOne);
					break;
				case (2):
					mSimpleCompassUiv.setImageBitmap(mTwo);
					break;
				case (3):
					mSimpleCompassUiv.setImageBitmap(mThree);
					break;
				case (4):
					mSimpleCompassUiv.setImageBitmap(mFour);
					break;
				case (5):
					mSimpleCompassUiv.setImageBitmap(mFive);
					break;
				case (6):
					mSimpleCompassUiv.setImageBitmap(mSix);
					break;
				case (7):
					mSimpleCompassUiv.setImageBitmap(mSeven);
					break;
				case (8):
					mSimpleCompassUiv.setImageBitmap(mEight);
					break;
				case (9):
					mSimpleCompassUiv.setImageBitmap(mNine);
					break;
			}
		} catch (Exception e) {
		}
	}

	private void setOdometerDistance() {
		try {
			// The odometer shows the reading in display units as seven digit images. Example:
			// 12345.6 gives blank, blank, 1, 2, 3, 4, 5, because the fraction is dropped and
			// leading zeros are blanked unless ShowOdometerLeadingZerosPref is set. Readings of
			// 10,000,000 or more keep only their lowest seven digits.
			double distance = Preferences.OdometerReading / Preferences.DistanceConversionFactor;

			int oneThousandKFactor = (int) ((distance % 10000000) / 1000000);
			int hundredKFactor = (int) ((distance % 1000000) / 100000);
			int tenKFactor = (int) ((distance % 100000) / 10000);
			int oneKFactor = (int) ((distance % 10000) / 1000);
			int hundredsFactor = (int) ((distance % 1000) / 100);
			int twoFactor = (int) ((distance % 100) / 10);
			int oneFactor = (int) (distance % 10);

			// The default branch handles a zero digit and any value outside 1 to 9, including the
			// negative results that a negative distance gives.
			switch (oneThousandKFactor) {
				default:
					if ((distance < 10000000)
									&& !Preferences.ShowOdometerLeadingZerosPref) mOMilKiv
											.setImageBitmap(mBlank);
					else {
						mOMilKiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mOMilKiv.setImageBitmap(mOne);
					break;
				case (2):
					mOMilKiv.setImageBitmap(mTwo);
					break;
				case (3):
					mOMilKiv.setImageBitmap(mThree);
					break;
				case (4):
					mOMilKiv.setImageBitmap(mFour);
					break;
				case (5):
					mOMilKiv.setImageBitmap(mFive);
					break;
				case (6):
					mOMilKiv.setImageBitmap(mSix);
					break;
				case (7):
					mOMilKiv.setImageBitmap(mSeven);
					break;
				case (8):
					mOMilKiv.setImageBitmap(mEight);
					break;
				case (9):
					mOMilKiv.setImageBitmap(mNine);
					break;
			}
			switch (hundredKFactor) {
				default:
					if ((distance < 1000000)
									&& !Preferences.ShowOdometerLeadingZerosPref) mO100Kiv
											.setImageBitmap(mBlank);
					else {
						mO100Kiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mO100Kiv.setImageBitmap(mOne);
					break;
				case (2):
					mO100Kiv.setImageBitmap(mTwo);
					break;
				case (3):
					mO100Kiv.setImageBitmap(mThree);
					break;
				case (4):
					mO100Kiv.setImageBitmap(mFour);
					break;
				case (5):
					mO100Kiv.setImageBitmap(mFive);
					break;
				case (6):
					mO100Kiv.setImageBitmap(mSix);
					break;
				case (7):
					mO100Kiv.setImageBitmap(mSeven);
					break;
				case (8):
					mO100Kiv.setImageBitmap(mEight);
					break;
				case (9):
					mO100Kiv.setImageBitmap(mNine);
					break;
			}
			switch (tenKFactor) {
				default:
					if ((distance < 100000)
									&& !Preferences.ShowOdometerLeadingZerosPref) mO10Kiv
											.setImageBitmap(mBlank);
					else {
						mO10Kiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mO10Kiv.setImageBitmap(mOne);
					break;
				case (2):
					mO10Kiv.setImageBitmap(mTwo);
					break;
				case (3):
					mO10Kiv.setImageBitmap(mThree);
					break;
				case (4):
					mO10Kiv.setImageBitmap(mFour);
					break;
				case (5):
					mO10Kiv.setImageBitmap(mFive);
					break;
				case (6):
					mO10Kiv.setImageBitmap(mSix);
					break;
				case (7):
					mO10Kiv.setImageBitmap(mSeven);
					break;
				case (8):
					mO10Kiv.setImageBitmap(mEight);
					break;
				case (9):
					mO10Kiv.setImageBitmap(mNine);
					break;
			}
			switch (oneKFactor) {
				default:
					if ((distance < 10000)
									&& !Preferences.ShowOdometerLeadingZerosPref) mOKiv
											.setImageBitmap(mBlank);
					else {
						mOKiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mOKiv.setImageBitmap(mOne);
					break;
				case (2):
					mOKiv.setImageBitmap(mTwo);
					break;
				case (3):
					mOKiv.setImageBitmap(mThree);
					break;
				case (4):
					mOKiv.setImageBitmap(mFour);
					break;
				case (5):
					mOKiv.setImageBitmap(mFive);
					break;
				case (6):
					mOKiv.setImageBitmap(mSix);
					break;
				case (7):
					mOKiv.setImageBitmap(mSeven);
					break;
				case (8):
					mOKiv.setImageBitmap(mEight);
					break;
				case (9):
					mOKiv.setImageBitmap(mNine);
					break;
			}
			switch (hundredsFactor) {
				default:
					if ((distance < 1000)
									&& !Preferences.ShowOdometerLeadingZerosPref) mOHiv
											.setImageBitmap(mBlank);
					else {
						mOHiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mOHiv.setImageBitmap(mOne);
					break;
				case (2):
					mOHiv.setImageBitmap(mTwo);
					break;
				case (3):
					mOHiv.setImageBitmap(mThree);
					break;
				case (4):
					mOHiv.setImageBitmap(mFour);
					break;
				case (5):
					mOHiv.setImageBitmap(mFive);
					break;
				case (6):
					mOHiv.setImageBitmap(mSix);
					break;
				case (7):
					mOHiv.setImageBitmap(mSeven);
					break;
				case (8):
					mOHiv.setImageBitmap(mEight);
					break;
				case (9):
					mOHiv.setImageBitmap(mNine);
					break;
			}
			switch (twoFactor) {
				default:
					if ((distance < 100)
									&& !Preferences.ShowOdometerLeadingZerosPref) mOTiv
											.setImageBitmap(mBlank);
					else {
						mOTiv.setImageBitmap(mZero);
					}
					break;
				case (1):
					mOTiv.setImageBitmap(mOne);
					break;
				case (2):
					mOTiv.setImageBitmap(mTwo);
					break;
				case (3):
					mOTiv.setImageBitmap(mThree);
					break;
				case (4):
					mOTiv.setImageBitmap(mFour);
					break;
				case (5):
					mOTiv.setImageBitmap(mFive);
					break;
				case (6):
					mOTiv.setImageBitmap(mSix);
					break;
				case (7):
					mOTiv.setImageBitmap(mSeven);
					break;
				case (8):
					mOTiv.setImageBitmap(mEight);
					break;
				case (9):
					mOTiv.setImageBitmap(mNine);
					break;
			}
			// The units digit is never blanked, so a zero reading still shows a single 0.
			switch (oneFactor) {
				default:
					mOUiv.setImageBitmap(mZero);
					break;
				case (1):
					mOUiv.setImageBitmap(mOne);
					break;
				case (2):
					mOUiv.setImageBitmap(mTwo);
					break;
				case (3):
					mOUiv.setImageBitmap(mThree);
					break;
				case (4):
					mOUiv.setImageBitmap(mFour);
					break;
				case (5):
					mOUiv.setImageBitmap(mFive);
					break;
				case (6):
					mOUiv.setImageBitmap(mSix);
					break;
				case (7):
					mOUiv.setImageBitmap(mSeven);
					break;
				case (8):
					mOUiv.setImageBitmap(mEight);
					break;
				case (9):
					mOUiv.setImageBitmap(mNine);
					break;
			}

		} catch (Exception e) {
		}
	}

	private void setRotation(int startLock) {
		try {

			if (Preferences.RotationLocked) {
				// A negative startLock captures the current display rotation before locking. Any
				// other value reuses the stored Preferences.Orientation.
				setAndLockRotation(startLock < 0);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		} catch (Exception e) {
			// The message depends on whether a lock or an unlock was attempted.
			String error = res.getString(R.string.rotationErrorLocked);
			if (!Preferences.RotationLocked) {
				error = res.getString(R.string.rotationErrorUnlocked);
			}
			misc.makeLongToast(this, error);
		}
	}

	private void setScreenBrightness(float brightness, String timeOfDayIn) {
		try {
			// "day" and "night" pick which stored brightness the seekbar edits. Any other value,
			// null included, falls back to mDayState, where 0 means day.
			if ("day".equals(timeOfDayIn)) {
				mIsDayBrightness = true;
			} else if ("night".equals(timeOfDayIn)) {
				mIsDayBrightness = false;
			} else {
				mIsDayBrightness = mDayState == 0;
			}

			// setup brightnessDialog
			final BrightnessDialog d = new BrightnessDialog(this, brightness);
			SeekBar seekbar = d.findViewById(R.id.brightnessSeekbar);
			setScreenBrightnessByTimeOfDay();

			CheckBox cb = d.findViewById(R.id.checkBox1);
			cb.setChecked(Preferences.UseDeviceBrightness);
			// BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
			cb.setOnCheckedChangeListener((cb1, value) -> {
				Preferences.UseDeviceBrightness = value;
				if (Preferences.UseDeviceBrightness) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					getWindow().setAttributes(lp);
				} else {
					float brightnessDialog = mIsDayBrightness ? Preferences.DayBrightness : Preferences.NightBrightness;
					// A programmatic setProgress reaches onProgressChanged with fromUser false, so
					// it writes no preference and does not change the window brightness.
					seekbar.setProgress((int) (brightnessDialog * 100));
				}
			});
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						if (mIsDayBrightness) {
							// Progress from 0 to 100 is stored as a fraction; 75 becomes 0.75.
							Preferences.DayBrightness = ((float) progress / 100f);
						} else {
							Preferences.NightBrightness = ((float) progress / 100f);
						}
						// The new value is applied to the window only while device brightness is
						// off; otherwise it is just stored.
						if (!Preferences.UseDeviceBrightness) {
							DigiHUDProActivity.this.updateScreenBrightness(mIsDayBrightness ? Preferences.DayBrightness : Preferences.NightBrightness);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			Button done = d.findViewById(R.id.buttonClose);
			done.setOnClickListener(v -> {
				try {
					d.dismiss();
				} catch (Exception ex) {
				}
			});

			// show dialog
			d.show();
		} catch (Exception e) {
		}
	}


	private void setSpeedOffset(float mSpeedOffset) {
		try {

			// setup speed offset dialog
			final SpeedOffsetDialog sodialog = new SpeedOffsetDialog(this,
					mSpeedOffset);
			SeekBar sb = sodialog.findViewById(R.id.offsetSeekbar);
			final TextView offsetSpeedTextView = sodialog.findViewById(R.id.offsetSpeed);

			// setup speedOffsetSeekbar
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					if (fromUser) {
						if (offsetSpeedTextView != null) {
							// The label shows the offset, not the raw progress; progress 35 reads
							// "15 %".
							offsetSpeedTextView.setText(
									(progress - 20) + " %");
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {

				}
			});

			// setup ZERO button
			Button setToZero = sodialog.findViewById(R.id.buttonZero);
			setToZero.setOnClickListener(v -> {
				try {
					Preferences.SpeedOffset = 0;
					// This zeroes the stored offset at once, before Set is pressed, and moves the
					// seekbar to progress 20.
					int progress = (int) Preferences.SpeedOffset
							+ 20;
					sb.setProgress(progress);
					if (offsetSpeedTextView != null) {
						offsetSpeedTextView.setText(0 + " %");
					}
				} catch (Exception ex) {
					// do nothing
				}
			});
			// setup set button
			Button set = sodialog.findViewById(R.id.buttonSet);
			set.setOnClickListener(v -> {
				try {
					sodialog.dismiss();
					// The dialog is dismissed first, then the offset is read from the seekbar and
					// persisted under "SpeedOffset". apply() writes asynchronously.
					Preferences.SpeedOffset = sb.getProgress() - 20;
					try {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putFloat("SpeedOffset",
								(Preferences.SpeedOffset));
						editor.apply();
					} catch (Exception e) {
					}
				} catch (Exception ex) {
					Log.e("onClick (offset-set)", ex.getMessage());
				}
			});
			// setup cancel button
			Button cancel = sodialog.findViewById(R.id.buttonCancel);
			cancel.setOnClickListener(v -> {
				try {
					int progress;
					sodialog.dismiss();
					// This moves the seekbar back to the stored offset, undoing unsaved drags.
					progress = (int) Preferences.SpeedOffset
							+ 20;
					sb.setProgress(progress);
					if (offsetSpeedTextView != null) {
						offsetSpeedTextView.setText(progress + " %");
					}
				} catch (Exception e) {
					// do nothing
				}
			});

			// show dialog
			sodialog.show();
		} catch (Exception e) {
		}
	}

	private void showGpsOptions() {
		try {
			Intent gpsOptionsIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(gpsOptionsIntent);
		} catch (Exception e) {
		}
	}

	private void showImportantInformationDialog() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so the user must either agree, which is recorded under
			// "ImportantInformationReadAndAcceptedV2", or exit the activity.
			b.setTitle(getString(R.string.disclaimerTitle))
					.setIcon(R.drawable.ic_launcher)
					.setCancelable(false);

			final Bundle bundle = new Bundle();

			WebView wv = new WebView(this);
			wv.setBackgroundColor(Color.BLACK);
			wv.loadDataWithBaseURL(null, getString(R.string.disclaimerText), "text/html", "utf-8", null);

			b.setView(wv)
					.setPositiveButton(getString(R.string.iAgree),
							(dialog, which) -> {
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ImportantInformationReadAndAcceptedV2",
									true);
							// Commit the edits!
							editor.apply();

							dialog.dismiss();
							})
					.setNegativeButton(getString(R.string.exit),
							(dialog, which) -> finish()).show(); // create and show the alert dialog
		} catch (Exception e) {
		}
	}

	private void showWhatsNewDialog(PackageInfo pi) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.whatsNew) + " in Version " + pi.versionName)
					.setIcon(R.drawable.ic_launcher)
					.setCancelable(false);

			final WebView wv = new WebView(this);
			wv.setBackgroundColor(Color.BLACK);
			wv.loadDataWithBaseURL(null, getString(R.string.whatsNewText), "text/html", "UTF-8", null);

			b.setView(wv)
					.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = settings.edit();
							// This records the versionCode whose notes the user has acknowledged.
							editor.putInt("LastAppVersion", pi.versionCode);
							// Commit the edits!
							editor.apply();

							dialog.dismiss();
						}).show();

		} catch (Exception e) {
		}
	}

}
