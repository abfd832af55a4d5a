// Stand-in for Google Analytics for Android (a telemetry service): keeps the screen name it is
// given; sent hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {}

    public void enableAdvertisingIdCollection(boolean enabled) {}
}
