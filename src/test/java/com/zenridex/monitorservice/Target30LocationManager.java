/*
 * Robolectric shadow for LocationManager that accepts GpsStatus listeners, keeping them in a set
 * and reporting success so that code registering them works at the test SDK; removal drops the
 * listener. The listeners are only stored and are never notified.
 */
package com.zenridex.monitorservice;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's part: LocationManager as Android serves it to this app, which targets SDK 30 and so
 * may still register GpsStatus listeners (Robolectric refuses them at SDK 35 whatever the target).
 */
@Implements(LocationManager.class)
public class Target30LocationManager extends ShadowLocationManager {
    /**
     * Because this is a HashSet, adding the same listener twice keeps one entry, and a single
     * remove clears it.
     */
    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
