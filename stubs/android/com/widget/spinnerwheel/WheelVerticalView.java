// Plain stand-in for the outside wheel-picker SDK's vertical wheel, written for this project.
package com.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical wheel used in the date and time picker layouts.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
