/*
 * Drives one run of the whole app under Robolectric. It grants the permissions and a ready SIM,
 * then starts MonitorService from the Intent the app queued. Next it sends two SOS broadcasts: one
 * with eight access points, and one with three that is followed by a GPS fix. Finally it prints
 * every message logged under IotPlatform.TAG. The main looper is idled after each broadcast and
 * after the fix, so queued work runs before the next step.
 */
package com.zenridex.monitorservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenridex.monitorservice.iot.IotPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric: `mvn -B test -Dtest=MonitorExample`. Robolectric creates the app
 * from the manifest; this does the host's part and prints what reached the IoT platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The SOS sender (the system) holds the app's SOS permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                "com.zenridex.monitorservice.permission.SOS");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // getNextStartedService returns the Intent that MonitorApplication.onCreate queued;
        // building the service from it runs onCreate as if the system had started it.
        Robolectric.buildService(MonitorService.class, shadowOf(app).getNextStartedService()).create();

        // Eight access points, the strongest at -55 dBm: the SOS carries a Wi-Fi location.
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            ScanResult result = new ScanResult();
            result.BSSID = "02:00:00:00:00:0" + i;
            // Levels fall 3 dBm per point: -55, -58, and so on down to -76 for i = 7.
            result.level = -55 - 3 * i;
            scan.add(result);
        }
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(scan);
        sos(app);

        // Only three access points: the SOS waits for a GPS fix.
        shadowOf(wifi).setScanResults(scan.subList(0, 3));
        sos(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.543099);
        fix.setLongitude(114.057868);
        fix.setAltitude(12.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling delivers the simulated fix to the listeners, so the waiting SOS sample is
        // published before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IotPlatform.TAG)) {
            System.out.println(item.msg);
        }
    }

    private static void sos(Application app) {
        app.sendBroadcast(new Intent("android.intent.action.SOS"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
