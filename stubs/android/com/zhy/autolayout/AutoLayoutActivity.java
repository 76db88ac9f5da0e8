// Plain stand-in for the outside screen-scaling SDK's AutoLayoutActivity, written for this project:
// the base class of BaseActivity, a plain support FragmentActivity that scales nothing.
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
