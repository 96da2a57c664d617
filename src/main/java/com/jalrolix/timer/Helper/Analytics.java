package com.jalrolix.timer.Helper;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an analytics service, which this build has none of: it only logs each event name.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * The context is not used.
     */
    public Analytics(Context context) {
    }

    /**
     * Each event name goes to the log under the tag "Analytics".
     */
    public void setevent(String name) {
        Log.i(TAG, name);
    }
}
