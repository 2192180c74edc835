/*
 * Checks that FlingScroller keeps momentum: a second fling in the same direction while the first
 * still runs ends further out.
 */
package org.belriro.android.scrolling;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlingScrollerTest {

    @Test
    public void aSecondFastDiagonalFlingGoesOnFurther() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication(), null);
        // Bounds of a million pixels each way stop the end point from being clamped, so comparing
        // the final positions compares the distances.
        scroller.fling(0, 0, 30000, 30000, -1000000, 1000000, -1000000, 1000000);
        int firstX = scroller.getFinalX();
        assertTrue("first fling " + firstX, firstX > 0);

        // The flywheel adds the speed still left, about 60000 px/s a side together.
        scroller.fling(0, 0, 30000, 30000, -1000000, 1000000, -1000000, 1000000);
        assertTrue("second fling " + scroller.getFinalX() + " after " + firstX, scroller.getFinalX() > firstX);
    }
}
