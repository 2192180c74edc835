/*
 * Image view that shows a charging or not-charging battery bitmap and paints a fill bar over it
 * whose length follows the charge percentage. While attached to a window it listens for battery
 * broadcasts. Each broadcast stores the level and plug state, swaps the bitmap and invalidates, so
 * onDraw paints from those fields. Preferences.defineBatteryBarIcon gates both paths: "0" stops
 * updates and the bar, "1" colours the bar by charge state and level, and any other value uses the
 * filter colour. Only the two-argument constructor sets paddings and loads the bitmaps.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.Preferences;

@SuppressLint("DrawAllocation")
public class BatteryView extends AppCompatImageView {

    /**
     * Captured once at construction, so later changes to the preference colour are not seen by an
     * existing view.
     */
    private final int mFilterColour;
    private final Paint mPaint;
    private float mTopPadding;
    private float mLeftPadding;
    private float mRightPadding;
    private float mBarHeight;
    private int mBatteryLevel;
    private int mBatteryPlugged;
    private Bitmap mNotCharging;
    private Bitmap mCharging;

    /**
     * Held in a field so the same instance registered on attach can be unregistered on detach.
     */
    private final BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receivedBroadcast(intent);
        }
    };

    // constructor
    public BatteryView(Context context) {
        super(context);
        mFilterColour = Preferences.FilterColour;
        mPaint = new Paint();
    }

    private void receivedBroadcast(Intent intent) {
        try {
            if (!Preferences.defineBatteryBarIcon.equals("0")) {
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Converts to a percentage, e.g. level 45 on scale 50 gives 90; a missing level or
                // a scale of zero or less yields -1.
                mBatteryLevel = batteryLevel >= 0 && scale > 0 ? batteryLevel * 100 / scale : -1;
                mBatteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Zero means running on battery; any other value, including -1 when the extra is
                // absent, selects the charging bitmap.
                if(mBatteryPlugged == 0) {
                    setImageBitmap(mNotCharging);
                } else {
                    setImageBitmap(mCharging);
                }
                invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so registering delivers the latest state at once
        // and the bar fills without waiting for a change.
        getContext().registerReceiver(batteryBroadcastReceiver, iFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Swallowing the exception keeps a detach without a matching registration from crashing.
        try {
            getContext().unregisterReceiver(batteryBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (!Preferences.defineBatteryBarIcon.equals("0")) {
                // Usable width between the paddings, scaled by percent: width 300 with paddings 15
                // and 8 gives 277 / 100 × 50 = 138.5 px at 50%.
                float edgeLength = (getMeasuredWidth() - mLeftPadding - mRightPadding) / 100.0f * mBatteryLevel;
                // Alpha 4 lays an almost transparent black wash over the bitmap before the bar.
                canvas.drawARGB(4, 0, 0, 0);
                if (Preferences.defineBatteryBarIcon.equals("1")) {
                    // Order matters: charging is always green whatever the level; otherwise below
                    // 15 uses the high colour, 15 to 40 the medium colour, and above 40 green.
                    if (mBatteryPlugged != 0) {
                        mPaint.setColor(Color.GREEN);
                    } else if (mBatteryLevel < 15) {
                        mPaint.setColor(constantValues.BATTERY_DEFAULT_HIGH_COLOUR);
                    } else if (mBatteryLevel <= 40) {
                        mPaint.setColor(constantValues.BATTERY_DEFAULT_MEDIUM_COLOUR);
                    } else {
                        mPaint.setColor(Color.GREEN);
                    }
                } else {
                    mPaint.setColor(mFilterColour);
                }
                mPaint.setStyle(Paint.Style.FILL);
                // mBarHeight is the bottom coordinate, not a height: at multiplier 1 the bar spans
                // y 5 to 21, 16 px tall.
                canvas.drawRect(mLeftPadding, mTopPadding, mLeftPadding + edgeLength, mBarHeight, mPaint);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, ignoring the measure mode and the bitmap's own size.
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(parentWidth, parentHeight);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get the multiplier according to the density
        float mDensityRelatedMultiplier = DigiHUDProActivity.mDensityRelatedMultiplier;

        // adjust the paddings accordingly to the density
        mTopPadding = 5 * mDensityRelatedMultiplier;
        mLeftPadding = 15 * mDensityRelatedMultiplier;
        mRightPadding = 8 * mDensityRelatedMultiplier;
        mBarHeight = 21 * mDensityRelatedMultiplier;

        mFilterColour = Preferences.FilterColour;
        mPaint = new Paint();

        Resources resources = getResources();
        mNotCharging = BitmapFactory.decodeResource(resources, R.drawable.cattery_0);
        mCharging = BitmapFactory.decodeResource(resources, R.drawable.cattery_1);
    }

    /**
     * Like the one-argument constructor, this leaves the paddings at zero and both bitmaps null.
     */
    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFilterColour = Preferences.FilterColour;
        mPaint = new Paint();
    }

}
