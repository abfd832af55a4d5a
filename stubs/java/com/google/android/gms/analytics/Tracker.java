// Stand-in for Google Analytics for Android (a telemetry service): hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {}

    public void setScreenName(String screenName) {}

    public void send(Map<String, String> hit) {}

    public void enableAdvertisingIdCollection(boolean enabled) {}
}
