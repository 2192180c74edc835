/*
 * Callback contract with one method per swipe direction, each receiving the swiped view.
 */
package org.belriro.android.digihudpro;

import android.view.View;

public interface SwipeInterface {
    public void bottom2top(View v);
    public void left2right(View v);
    public void right2left(View v);
    public void top2bottom(View v);
}
