/*
 * Stand-in for the Firebase analytics that the global build reports to (Firebase cannot run
 * here): it records each event it gets, in order, and logs it.
 */
package com.dravitia.sdkglobal;

import android.app.Activity;
import android.util.Log;

import com.dravitia.common.IAppAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AppAnalytics implements IAppAnalytics {
    public static final List<String[]> events = new ArrayList<>();

    @Override
    public void initWithActivity(Activity activity) {
    }

    @Override
    public void logEvent(String key, String value) {
        Log.d("AppAnalytics", key + "=" + value);
        events.add(new String[] { key, value });
    }
}
