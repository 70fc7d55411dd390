/*
 * Stand-in for the JPush SDK's InstrumentedActivity, which is not served here: a plain Activity base
 * (the real one reports the activity's life cycle to the push service).
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
