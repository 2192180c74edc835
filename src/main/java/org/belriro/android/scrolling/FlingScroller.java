package org.belriro.android.scrolling;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Encapsulates timed scrolls and flings; fling end positions are clamped
 * to the given bounds.
 */
public class FlingScroller {

    /**
     * This is ln(0.75)/ln(0.9), about 2.7305. Fling duration and distance below divide by it minus
     * one, about 1.7305.
     */
    private static final float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
    /**
     * Holds 101 entries for t = 0.00 to 1.00. Fling lookup reads index + 1, so t must stay below
     * 1.
     */
    private static final float[] SPLINE_POSITIONS = new float[101];

    private static final float SPLINE_TENSION;
    /**
     * Not final because the static block sets it twice.
     */
    private static float splineNormalization;

    static {
        // Interpolation table used to interpolate fling curves
        float prev = 0;
        // The solution grows with toTest, so each bisection starts from the previous entry's lower
        // bound instead of 0.
        float low = 0.0f;
        for (int i = 0; i <= 100; i++) {
            final float toTest = i / 100.0f;
            float high = 1.0f;

            // Bisect for the curve point matching toTest; the lower bound carries over between entries.
            while (true) {
                final float midpoint = low + (high - low) / 2.0f;
                final float oneMinusMidpoint = 1.0f - midpoint;
                // Cubic Bezier in u. x uses control points 0.4 and 0.6, and y uses 1 and 1, so the
                // table maps time fraction to distance fraction.
                final float curve = 3.0f * midpoint * oneMinusMidpoint;
                final float value = midpoint * midpoint * midpoint
                    + curve * ((1.0f - midpoint) * 0.4f + midpoint * 0.6f);

                // The tolerance of 1e-5 in x is what ends the bisection.
                if (Math.abs(value - toTest) < 0.00001) {
                    prev = curve + midpoint * midpoint * midpoint;
                    break;
                }

                if (value <= toTest) {
                    low = midpoint;
                } else {
                    high = midpoint;
                }
            }
            SPLINE_POSITIONS[i] = prev;
        }
        // The last entry is forced to exactly 1 so a fling ends on its target.
        SPLINE_POSITIONS[100] = 1.0f;

        SPLINE_TENSION = 8.0f;
        splineNormalization = 1f;
        // Normalization must still be 1 while viscousFluid(1) is computed
        splineNormalization = 1f / viscousFluid(1);
    }

    /**
     * Mode 0 is startScroll and mode 1 is fling.
     */
    private int mode;
    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished = true;
    private float velocity;
    private Interpolator interpolator;

    private final float ppi;
    private float physicalCoeff;

    private boolean flywheel;

    /**
     * Physical variable. Gravitational Acceleration for earth.
     */
    private static final float GRAVITY = 386.0878f;

    /**
     * Creates a FlingScroller with the specified interpolator and flywheel enabled.
     */
    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    // Constructor that accepts a flywheel value.
    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        // Converts dp to pixels per inch. For example, density 2 gives 320.
        this.ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        // For example, friction 0.015 with ppi 320 gives 386.0878 * 320 * 0.015, about 1853.
        this.physicalCoeff = physicalCoefficient(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    /**
     * The physical coefficient based on the density of the screen and friction.
     */
    private float physicalCoefficient(float friction) {
        return GRAVITY * ppi * friction;
    }

    /**
     * Used to interpolate between transient and equilibrium display
     * states.
     */
    static float viscousFluid(float x) {
        // The input is scaled by 8. The two branches meet at x = 1 with value e^-1, about 0.3679.
        x *= SPLINE_TENSION;
        float y;
        if (x < 1.0f) {
            y = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f;
            y = start + (1.0f - (float) Math.exp(1.0f - x)) * 0.63212055f;
        }
        // Without scaling, viscousFluid(1) would be about 0.99944. Scaling makes it exactly 1.
        y *= splineNormalization;
        return y;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns the current X offset in the scroll, this is an absolute value.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return currX;
    }

    /**
     * Returns the current Y offset in the scroll, this is an absolute value.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return currY;
    }

    /**
     * Returns the start X offset in the scroll.
     *
     * @return The start X offset as an absolute distance from the origin.
     */
    public final int getStartX() {
        return startX;
    }

    /**
     * Returns the start Y offset in the scroll.
     *
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final int getStartY() {
        return startY;
    }

    /**
     * Returns the final X offset in the scroll, this is an absolute value.
     *
     * @return The final X offset as an absolute distance from the origin.
     */
    public final int getFinalX() {
        return finalX;
    }

    /**
     * Returns the final Y offset in the scroll, this is an absolute value.
     *
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final int getFinalY() {
        return finalY;
    }

    /**
     * Returns the current velocity.
     *
     * @return The original velocity less the deceleration.
     */
    public float getCurrVelocity() {
        // Not clamped at zero. For example, 4000 - 1853 * 1000 / 2000 is about 3073 after one
        // second.
        return velocity - physicalCoeff * timePassed() / 2000.0f;
    }

    /**
     * Returns the time elapsed since the beginning of the scrolling.
     *
     * @return The elapsed time in milliseconds.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    /**
     * Starts scrolling by providing a starting point.
     *
     * @param startX The starting horizontal scroll offset.
     * @param startY The starting vertical scroll offset.
     * @param dx The distance to drag horizontally.
     * @param dy The distance to drag vertically.
     * @param duration The duration of a scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // A duration of 0 makes this infinite, but computeScrollOffset then jumps straight to the
        // end.
        durationReciprocal = 1.0f / this.duration;
    }

    /**
     * Computes the current scrolling position given the time that has passed since
     * the scroll or fling was started.
     *
     * @return True if scrolling has not yet finished.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        // Once duration has passed, the position snaps to the final values and true is returned
        // one last time. The next call returns false.
        if (timePassed < duration) {
            switch (mode) {
                case 0 : // startScroll
                    float sc = timePassed * durationReciprocal;

                    // With no interpolator, viscousFluid shapes the scroll.
                    if (interpolator == null)
                        sc = viscousFluid(sc);
                    else
                        sc = interpolator.getInterpolation(sc);

                    this.currX = startX + Math.round(deltaX * sc);
                    this.currY = startY + Math.round(deltaY * sc);
                    break;
                case 1 : // fling
                    // Linear interpolation between table entries. For example, t = 0.505 falls
                    // halfway between entries 50 and 51.
                    final float t = timePassed / (float)duration;
                    final int index = (int) (100 * t);
                    final float t_inf = index / 100.0f;
                    final float t_sup = (index + 1) / 100.0f;
                    final float d_inf = SPLINE_POSITIONS[index];
                    final float d_sup = SPLINE_POSITIONS[index + 1];
                    final float distanceCoef = d_inf + (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);

                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));                    
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // A fling can end early when both coordinates reach their pinned targets.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
            }
        } else {
            this.currX = finalX;
            this.currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * Start scrolling based on a fling gesture. The distance traveled will
     * depend on the initial velocity of the fling.
     *
     * @param startX Initial horizontal position to begin the fling animation
     * @param startY Initial vertical position to begin the fling animation
     * @param velocityX Initial velocity of the fling in the X direction
     * @param velocityY Initial velocity of the fling in the y direction
     * @param minX Minimum X value for the fling
     * @param maxX Maximum X value for the fling
     * @param minY Minimum Y value for the fling
     * @param maxY Maximum Y value for the fling
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // With flywheel on, the remaining speed is added only when both axis directions agree
            // with the current motion.
            float oldVel = getCurrVelocity();

            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            // If the previous run covered no distance, hyp is 0 and these are NaN. NaN signs never
            // compare equal, so nothing is added.
            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = oldVel * ndx;
            float oldVelocityY = oldVel * ndy;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;
        float velocity = (float) Math.sqrt((double) velocityX * velocityX + (double) velocityY * velocityY);
        this.velocity = velocity;
        // This equals ln(v/2000). For example, v = 4000 gives ln 2, a duration of about 1492 ms
        // and a total distance of about 2388 px. v = 2000 gives 1000 ms and 800 px.
        double velocityLog = Math.log(0.4f * velocity / 800.0f);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // A velocity of 0 gives log(0) = -infinity, so duration and distance are both 0, and the
        // fling ends on the next compute.
        duration = (int) (1000 * Math.exp(velocityLog / decelMinusOne));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Avoids 0/0 when velocity is 0. The distance is 0 then, so the direction does not matter.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        int totalDistance = (int) (800.0f * Math.exp(DECELERATION_RATE / decelMinusOne * velocityLog));

        // These bounds are kept for the per-step clamping in computeScrollOffset.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }
}
