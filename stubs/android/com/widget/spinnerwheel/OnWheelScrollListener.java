// Plain stand-in for the outside wheel-picker SDK's scrolling listener, written for this project.
package com.widget.spinnerwheel;

/**
 * Told when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener {

    /**
     * The wheel started scrolling under the finger.
     */
    void onScrollingStarted(AbstractWheel wheel);

    /**
     * The wheel stopped scrolling and rests on its new current item.
     */
    void onScrollingFinished(AbstractWheel wheel);
}
