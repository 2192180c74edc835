/*
 * Turns one touch gesture into a swipe direction. ACTION_DOWN stores the start point in fields,
 * and ACTION_UP compares the end point with it and calls one of four callbacks on the
 * SwipeInterface given at construction. Each UP relies on the DOWN before it, since the fields
 * hold the only shared state. Horizontal movement is tested before vertical, and a gesture short
 * on both axes becomes a click.
 */
package org.belriro.android.digihudpro;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ActivitySwipeDetector implements View.OnTouchListener {
    private final SwipeInterface activity;
    private final float MIN_DISTANCE;

    private float downX;
    private float downY;

    /**
     * Package-private, so only code in this package can attach the detector; the slop is read once
     * here and kept for the listener's lifetime.
     */
    ActivitySwipeDetector(Context context, SwipeInterface activity) {
        this.activity = activity;

        ViewConfiguration vc = ViewConfiguration.get(context);
        // Threshold in pixels that a finger must travel, strictly exceeded, along one axis before
        // the gesture counts as a swipe. The scaled slop is already in pixels.
        MIN_DISTANCE = vc.getScaledPagingTouchSlop();
    }

    private void onBottomToTopSwipe(View v) {
        activity.bottom2top(v);
    }

    private void onLeftToRightSwipe(View v) {
        activity.left2right(v);
    }

    private void onRightToLeftSwipe(View v) {
        activity.right2left(v);
    }

    private void onTopToBottomSwipe(View v) {
        activity.top2bottom(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and UP are acted on; moves and every other action fall to the default and
        // return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on DOWN claims the gesture, so the later UP is delivered to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                // Deltas are start minus end, so a negative value means movement right or down:
                // down at x=100, up at x=300 gives deltaX=-200, a left-to-right swipe when 200
                // exceeds the slop.
                float deltaX = downX - upX;
                float deltaXAbs = Math.abs(deltaX);
                float deltaY = downY - upY;
                float deltaYAbs = Math.abs(deltaY);

                // Horizontal wins: a diagonal that passes the threshold on both axes is reported
                // only as a horizontal swipe.
                if (deltaXAbs > MIN_DISTANCE) {
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe(v);
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe(v);
                        return true;
                    }
                } else if (deltaYAbs > MIN_DISTANCE) {
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe(v);
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe(v);
                        return true;
                    }
                } else {
                    // Movement within the threshold on both axes counts as a tap; the switch then
                    // falls through to default and returns false.
                    v.performClick();
                }
            default:
                return false;
        }
    }
}
