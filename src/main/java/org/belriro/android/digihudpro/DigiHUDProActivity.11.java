package org.belriro.android.digihudpro;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.ImageView;
import callbacks.ActivityCallback;

import org.belriro.android.digihudpro.baseclasses.BaseFragmentActivity;
import org.belriro.android.digihudpro.helpers.Preferences;

/**
 * Activity that draws the trip distance and the maximum speed as rows of digit images, one
 * ImageView per position.
 */
public class DigiHUDProActivity extends BaseFragmentActivity implements SwipeInterface, ActivityCallback, SensorEventListener {
	
	/**
	 * Trip positions, ordered from the largest place value down to hundredths. mTDPiv holds the
	 * decimal point.
	 */
	private ImageView	mT100Kiv;
	private ImageView	mT10Kiv;
	private ImageView	mTKiv;
	private ImageView	mTHiv;
	private ImageView	mTTiv;
	private ImageView	mTUiv;
	private ImageView	mTDPiv;
	private ImageView	mTDiv;
	private ImageView	mTHthiv;
	
	/**
	 * Maximum speed positions, ordered from hundreds down to hundredths. mVDPiv holds the decimal
	 * point.
	 */
	private ImageView	mVHiv;
	private ImageView	mVTiv;
	private ImageView	mVUiv;
	private ImageView	mVDPiv;
	private ImageView	mVDiv;
	private ImageView	mVHthiv;

	/**
	 * Digit images shared by every position. mBlank fills positions that hold a suppressed leading
	 * zero.
	 */
	Bitmap	mBlank;
	Bitmap	mZero;
	Bitmap	mOne;
	Bitmap	mTwo;
	Bitmap	mThree;
	Bitmap	mFour;
	Bitmap	mFive;
	Bitmap	mSix;
	Bitmap	mSeven;
	Bitmap	mEight;
	Bitmap	mNine;
	Bitmap	mDecimal;

	/**
	 * Draws pDistance as one digit per position. The number of leading positions follows
	 * defineTripCapacity and the number of decimals follows defineTripPrecision. Any exception,
	 * including NumberFormatException from a non-numeric precision preference, ends the update
	 * silently, and positions already drawn keep their new images.
	 */
	public void setTripDistance(float pDistance) {
		
		try {

			// Capacity "2" shows this position, and "1" or "2" shows the next one. Other values
			// hide both, and a hidden position is skipped when the digits are drawn.
			if (mT100Kiv != null) {
				if (Preferences.defineTripCapacity.equals("2")) {
					if (Preferences.ShowTripLeadingZerosPref) {
						mT100Kiv.setImageBitmap(mZero);
					}
					mT100Kiv.setVisibility(View.VISIBLE);
				} else {
					mT100Kiv.setVisibility(View.GONE);
				}
			}	
			if (mT10Kiv != null) {
				if (Preferences.defineTripCapacity.equals("1") || Preferences.defineTripCapacity.equals("2") ) {
					if (Preferences.ShowTripLeadingZerosPref) {
						mT10Kiv.setImageBitmap(mZero);
					}
					mT10Kiv.setVisibility(View.VISIBLE);
				} else {
					mT10Kiv.setVisibility(View.GONE);
				}
			}
			if (mTKiv != null) {
				if (Preferences.ShowTripLeadingZerosPref) {
					mTKiv.setImageBitmap(mZero);
				}
			}	
			if (mTHiv != null) {
				if (Preferences.ShowTripLeadingZerosPref) {
					mTHiv.setImageBitmap(mZero);
				}
			}
			if (mTTiv != null) {
				if (Preferences.ShowTripLeadingZerosPref) {
					mTTiv.setImageBitmap(mZero);
				}
			}
			if (mTUiv != null) {
				// The rightmost whole-number position always holds a digit, so it is reset to zero
				// whatever the leading-zeros preference says.
				mTUiv.setImageBitmap(mZero);
			}
			// Precision above zero shows the decimal point, 1 or more shows tenths, and 2 or more
			// shows hundredths.
			if (mTDPiv != null && Integer.parseInt(Preferences.defineTripPrecision) > 0) {
				mTDPiv.setImageBitmap(mDecimal);
				mTDPiv.setVisibility(View.VISIBLE);
			} else {
			    if (mTDPiv != null) {
			    	mTDPiv.setVisibility(View.GONE);
			    }
			}
			if (mTDiv != null && Integer.parseInt(Preferences.defineTripPrecision) >= 1) {
				mTDiv.setImageBitmap(mZero);
				mTDiv.setVisibility(View.VISIBLE);
			} else {
				if (mTDiv != null) {
					mTDiv.setVisibility(View.GONE);
				}
			}
			if (mTHthiv != null && Integer.parseInt(Preferences.defineTripPrecision) >= 2) {
				mTHthiv.setImageBitmap(mZero);
				mTHthiv.setVisibility(View.VISIBLE);
			} else {
				if (mTHthiv != null) {
					mTHthiv.setVisibility(View.GONE);
				}
			}
			// The distance is converted before the digits are split, so every digit is in the
			// chosen unit.
			pDistance = pDistance / Preferences.DistanceConversionFactor;
			
			// Split the distance into one digit per display position
			int milions = (int) ((pDistance % 1000000) / 100000);
			int hundThousands = (int) ((pDistance % 100000) / 10000);
			int tenThousands = (int) ((pDistance % 10000) / 1000);
			int thousands = (int) ((pDistance % 1000) / 100);
			int hundreds = (int) ((pDistance % 100) / 10);
			int tens = (int) (pDistance % 10);
			
			int tenths = (int)((pDistance % 1) * 10);
			int hundreths = (int)(((pDistance % 1) * 100) % 10);
			
			// Only drawn while visible, so a capacity that hides this position leaves its image
			// untouched.
			if (mT100Kiv != null) {
				if (mT100Kiv.getVisibility() == View.VISIBLE) {
					switch(milions) {
					case 1:
						mT100Kiv.setImageBitmap(mOne);
						break;
					case 2:
						mT100Kiv.setImageBitmap(mTwo);
						break;
					case 3:
						mT100Kiv.setImageBitmap(mThree);
						break;
					case 4:
						mT100Kiv.setImageBitmap(mFour);
						break;
					case 5:
						mT100Kiv.setImageBitmap(mFive);
						break;
					case 6:
						mT100Kiv.setImageBitmap(mSix);
						break;
					case 7:
						mT100Kiv.setImageBitmap(mSeven);
						break;
					case 8:
						mT100Kiv.setImageBitmap(mEight);
						break;
					case 9:
						mT100Kiv.setImageBitmap(mNine);
						break;
					// A zero here is drawn as zero once pDistance reaches this threshold, or when
					// the leading-zeros preference is on. Otherwise it is blank, so a short trip
					// shows no leading zeros.
					default: 
						if (pDistance >= 1000000) {
							mT100Kiv.setImageBitmap(mZero);
						} else if (Preferences.ShowTripLeadingZerosPref) {
							mT100Kiv.setImageBitmap(mZero);
						} else {
							mT100Kiv.setImageBitmap(mBlank);
						}
					}
				}
			}
			if (mT10Kiv != null) {
				if (mT10Kiv.getVisibility() == View.VISIBLE) {
					switch(hundThousands) {
					case 1:
						mT10Kiv.setImageBitmap(mOne);
						break;
					case 2:
						mT10Kiv.setImageBitmap(mTwo);
						break;
					case 3:
						mT10Kiv.setImageBitmap(mThree);
						break;
					case 4:
						mT10Kiv.setImageBitmap(mFour);
						break;
					case 5:
						mT10Kiv.setImageBitmap(mFive);
						break;
					case 6:
						mT10Kiv.setImageBitmap(mSix);
						break;
					case 7:
						mT10Kiv.setImageBitmap(mSeven);
						break;
					case 8:
						mT10Kiv.setImageBitmap(mEight);
						break;
					case 9:
						mT10Kiv.setImageBitmap(mNine);
						break;
					default: 
						if (pDistance >= 100000) {
							mT10Kiv.setImageBitmap(mZero);
						} else if (Preferences.ShowTripLeadingZerosPref) {
							mT10Kiv.setImageBitmap(mZero);
						} else {
							mT10Kiv.setImageBitmap(mBlank);
						}
					}
				}
			}
			if (mTKiv != null) {
				switch(tenThousands) {
				case 1:
					mTKiv.setImageBitmap(mOne);
					break;
				case 2:
					mTKiv.setImageBitmap(mTwo);
					break;
				case 3:
					mTKiv.setImageBitmap(mThree);
					break;
				case 4:
					mTKiv.setImageBitmap(mFour);
					break;
				case 5:
					mTKiv.setImageBitmap(mFive);
					break;
				case 6:
					mTKiv.setImageBitmap(mSix);
					break;
				case 7:
					mTKiv.setImageBitmap(mSeven);
					break;
				case 8:
					mTKiv.setImageBitmap(mEight);
					break;
				case 9:
					mTKiv.setImageBitmap(mNine);
					break;
				default: 
					if (pDistance >= 10000) {
						mTKiv.setImageBitmap(mZero);
					} else if (Preferences.ShowTripLeadingZerosPref) {
						mTKiv.setImageBitmap(mZero);
					} else {
						mTKiv.setImageBitmap(mBlank);
					}
				}
			}
			if (mTHiv != null) {
				switch(thousands) {
				case 1:
					mTHiv.setImageBitmap(mOne);
					break;
				case 2:
					mTHiv.setImageBitmap(mTwo);
					break;
				case 3:
					mTHiv.setImageBitmap(mThree);
					break;
				case 4:
					mTHiv.setImageBitmap(mFour);
					break;
				case 5:
					mTHiv.setImageBitmap(mFive);
					break;
				case 6:
					mTHiv.setImageBitmap(mSix);
					break;
				case 7:
					mTHiv.setImageBitmap(mSeven);
					break;
				case 8:
					mTHiv.setImageBitmap(mEight);
					break;
				case 9:
					mTHiv.setImageBitmap(mNine);
					break;
				default: 
					if (pDistance >= 1000) {
						mTHiv.setImageBitmap(mZero);
					} else if (Preferences.ShowTripLeadingZerosPref) {
						mTHiv.setImageBitmap(mZero);
					} else {
						mTHiv.setImageBitmap(mBlank);
					}
				}
			}
			if (mTTiv != null) {
				switch(hundreds) {
				case 1:
					mTTiv.setImageBitmap(mOne);
					break;
				case 2:
					mTTiv.setImageBitmap(mTwo);
					break;
				case 3:
					mTTiv.setImageBitmap(mThree);
					break;
				case 4:
					mTTiv.setImageBitmap(mFour);
					break;
				case 5:
					mTTiv.setImageBitmap(mFive);
					break;
				case 6:
					mTTiv.setImageBitmap(mSix);
					break;
				case 7:
					mTTiv.setImageBitmap(mSeven);
					break;
				case 8:
					mTTiv.setImageBitmap(mEight);
					break;
				case 9:
					mTTiv.setImageBitmap(mNine);
					break;
				default: 
					if (pDistance >= 100) {
						mTTiv.setImageBitmap(mZero);
					} else if (Preferences.ShowTripLeadingZerosPref) {
						mTTiv.setImageBitmap(mZero);
					}else {
						mTTiv.setImageBitmap(mBlank);
					}
				}
			}
			if (mTUiv != null) {
				switch(tens) {
				case 1:
					mTUiv.setImageBitmap(mOne);
					break;
				case 2:
					mTUiv.setImageBitmap(mTwo);
					break;
				case 3:
					mTUiv.setImageBitmap(mThree);
					break;
				case 4:
					mTUiv.setImageBitmap(mFour);
					break;
				case 5:
					mTUiv.setImageBitmap(mFive);
					break;
				case 6:
					mTUiv.setImageBitmap(mSix);
					break;
				case 7:
					mTUiv.setImageBitmap(mSeven);
					break;
				case 8:
					mTUiv.setImageBitmap(mEight);
					break;
				case 9:
					mTUiv.setImageBitmap(mNine);
					break;
				// The units position never blanks, so a zero distance still reads 0.
				default: 
					mTUiv.setImageBitmap(mZero);
				}
			}
			if (mTDiv != null) {
				if (Integer.parseInt(Preferences.defineTripPrecision) >= 1) {
					switch(tenths) {
					case 1:
						mTDiv.setImageBitmap(mOne);
						break;
					case 2:
						mTDiv.setImageBitmap(mTwo);
						break;
					case 3:
						mTDiv.setImageBitmap(mThree);
						break;
					case 4:
						mTDiv.setImageBitmap(mFour);
						break;
					case 5:
						mTDiv.setImageBitmap(mFive);
						break;
					case 6:
						mTDiv.setImageBitmap(mSix);
						break;
					case 7:
						mTDiv.setImageBitmap(mSeven);
						break;
					case 8:
						mTDiv.setImageBitmap(mEight);
						break;
					case 9:
						mTDiv.setImageBitmap(mNine);
						break;
					default: 
						mTDiv.setImageBitmap(mZero);
					}
				}
			}
			if (mTHthiv != null) {
				if (Integer.parseInt(Preferences.defineTripPrecision) >= 2) {
					switch(hundreths) {
					case 1:
						mTHthiv.setImageBitmap(mOne);
						break;
					case 2:
						mTHthiv.setImageBitmap(mTwo);
						break;
					case 3:
						mTHthiv.setImageBitmap(mThree);
						break;
					case 4:
						mTHthiv.setImageBitmap(mFour);
						break;
					case 5:
						mTHthiv.setImageBitmap(mFive);
						break;
					case 6:
						mTHthiv.setImageBitmap(mSix);
						break;
					case 7:
						mTHthiv.setImageBitmap(mSeven);
						break;
					case 8:
						mTHthiv.setImageBitmap(mEight);
						break;
					case 9:
						mTHthiv.setImageBitmap(mNine);
						break;
					default: 
						mTHthiv.setImageBitmap(mZero);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the maximum speed as VMax times ConversionFactor. The decimals follow
	 * defineMaxPrecision. Any exception ends the update silently.
	 */
	public void setVMax() {
		try {

			float max = (Preferences.VMax * Preferences.ConversionFactor);
	
			int hundreds;
			int tens;
			int ones;
			int tenths;
			int hundreths;
			
			// Values beyond the display range show as all nines
			if (max >= 999) {
				hundreds = 9;
				tens = 9;
				hundreths = 9;
				ones = 9;
				tenths = 9;
			} else {
				// Example: 87.5 gives hundreds 0 (drawn blank), tens 8, ones 7, tenths 5,
				// hundreths 0.
				hundreds = (int) ((max % 1000) / 100);
				tens = (int) ((max % 100) / 10);
				ones = (int) (max % 10);
				tenths = (int)((max % 1) * 10);
				hundreths = (int)(((max % 1) * 100) % 10);
			}
		
			if (mVHiv != null) {
				switch(hundreds) {
				case 1:
					mVHiv.setImageBitmap(mOne);
					break;
				case 2:
					mVHiv.setImageBitmap(mTwo);
					break;
				case 3:
					mVHiv.setImageBitmap(mThree);
					break;
				case 4:
					mVHiv.setImageBitmap(mFour);
					break;
				case 5:
					mVHiv.setImageBitmap(mFive);
					break;
				case 6:
					mVHiv.setImageBitmap(mSix);
					break;
				case 7:
					mVHiv.setImageBitmap(mSeven);
					break;
				case 8:
					mVHiv.setImageBitmap(mEight);
					break;
				case 9:
					mVHiv.setImageBitmap(mNine);
					break;
				default: 
					mVHiv.setImageBitmap(mBlank);
				}
			}
			if (mVTiv != null) {
				switch(tens) {
				case 1:
					mVTiv.setImageBitmap(mOne);
					break;
				case 2:
					mVTiv.setImageBitmap(mTwo);
					break;
				case 3:
					mVTiv.setImageBitmap(mThree);
					break;
				case 4:
					mVTiv.setImageBitmap(mFour);
					break;
				case 5:
					mVTiv.setImageBitmap(mFive);
					break;
				case 6:
					mVTiv.setImageBitmap(mSix);
					break;
				case 7:
					mVTiv.setImageBitmap(mSeven);
					break;
				case 8:
					mVTiv.setImageBitmap(mEight);
					break;
				case 9:
					mVTiv.setImageBitmap(mNine);
					break;
				default: 
					// A zero tens digit is drawn only when there is a hundreds digit before it, so
					// 105 reads "105" and 5 reads "  5".
					if (max >= 100) {
						mVTiv.setImageBitmap(mZero);
					} else {
						mVTiv.setImageBitmap(mBlank);
					}
				}
			}
			if (mVUiv != null) {
				switch(ones) {
				case 1:
					mVUiv.setImageBitmap(mOne);
					break;
				case 2:
					mVUiv.setImageBitmap(mTwo);
					break;
				case 3:
					mVUiv.setImageBitmap(mThree);
					break;
				case 4:
					mVUiv.setImageBitmap(mFour);
					break;
				case 5:
					mVUiv.setImageBitmap(mFive);
					break;
				case 6:
					mVUiv.setImageBitmap(mSix);
					break;
				case 7:
					mVUiv.setImageBitmap(mSeven);
					break;
				case 8:
					mVUiv.setImageBitmap(mEight);
					break;
				case 9:
					mVUiv.setImageBitmap(mNine);
					break;
				default: 
					// The ones position always shows a digit, so a zero maximum reads 0.
					mVUiv.setImageBitmap(mZero);
				}
			}
			// Precision below 1 hides the decimal point. The tenths and hundredths positions below
			// are hidden by the same setting.
			if (mVDPiv != null) {
				if (Integer.parseInt(Preferences.defineMaxPrecision) < 1) {
					mVDPiv.setVisibility(View.GONE);
				}
			}
			if (mVDiv != null) {
				if (Integer.parseInt(Preferences.defineMaxPrecision) >= 1) {
					mVDPiv.setImageBitmap(mDecimal);
					switch(tenths) {
					case 1:
						mVDiv.setImageBitmap(mOne);
						break;
					case 2:
						mVDiv.setImageBitmap(mTwo);
						break;
					case 3:
						mVDiv.setImageBitmap(mThree);
						break;
					case 4:
						mVDiv.setImageBitmap(mFour);
						break;
					case 5:
						mVDiv.setImageBitmap(mFive);
						break;
					case 6:
						mVDiv.setImageBitmap(mSix);
						break;
					case 7:
						mVDiv.setImageBitmap(mSeven);
						break;
					case 8:
						mVDiv.setImageBitmap(mEight);
						break;
					case 9:
						mVDiv.setImageBitmap(mNine);
						break;
					default: 
						mVDiv.setImageBitmap(mZero);
					}
				} else {
					mVDiv.setVisibility(View.GONE);
				}
			}
			if (mVHthiv != null) {
				if (Integer.parseInt(Preferences.defineMaxPrecision) >= 2) {
					switch(hundreths) {
					case 1:
						mVHthiv.setImageBitmap(mOne);
						break;
					case 2:
						mVHthiv.setImageBitmap(mTwo);
						break;
					case 3:
						mVHthiv.setImageBitmap(mThree);
						break;
					case 4:
						mVHthiv.setImageBitmap(mFour);
						break;
					case 5:
						mVHthiv.setImageBitmap(mFive);
						break;
					case 6:
						mVHthiv.setImageBitmap(mSix);
						break;
					case 7:
						mVHthiv.setImageBitmap(mSeven);
						break;
					case 8:
						mVHthiv.setImageBitmap(mEight);
						break;
					case 9:
						mVHthiv.setImageBitmap(mNine);
						break;
					default: 
						mVHthiv.setImageBitmap(mZero);
					}
				} else {
					mVHthiv.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}
}
