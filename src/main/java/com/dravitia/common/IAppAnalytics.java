/*
 * An analytics service that the host picks by class name for its package.
 */
package com.dravitia.common;

import android.app.Activity;

public interface IAppAnalytics {
    void initWithActivity(Activity activity);

    void logEvent(String key, String value);
}
