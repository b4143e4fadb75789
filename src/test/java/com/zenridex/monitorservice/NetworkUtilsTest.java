/*
 * Tests NetworkUtils against shadowed system services. getCurNet maps the active network to a
 * label, and getMobileNetworkSignal registers a signal listener only when a SIM is ready, writing
 * its readings into MonitorApplication.signal. The assertions come straight after
 * setSignalStrength with no looper idling, so the test expects the shadow to call the listener at
 * once.
 */
package com.zenridex.monitorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zenridex.monitorservice.Utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

    @Test
    public void theCurrentNetworkGivesItsLabel() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Wifi", new NetworkUtils(app).getCurNet());
        // Having no active network at all, rather than a disconnected one, gives the no-network
        // label.
        connectivity.setActiveNetworkInfo(null);
        assertEquals("没网", new NetworkUtils(app).getCurNet());
    }

    @Test
    public void theMobileSignalKeepsRealReadingsInDbm() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The listener is registered before any reading, so the readings below go to it.
        new NetworkUtils(app).getMobileNetworkSignal();

        // A GSM reading of -73 dBm is asu 20.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-73, 0, 0), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // For GSM, dBm = 2 × asu − 113, so asu 20 gives 2 × 20 − 113 = −73, which is the value
        // stored.
        assertEquals(-73, MonitorApplication.signal);
        // No reading is asu 99, the unknown value.
        shadowOf(telephony).setSignalStrength(new SignalStrength());
        // The unknown reading is skipped, so signal keeps the last real value.
        assertEquals(-73, MonitorApplication.signal);
    }

    @Test
    public void withoutASimNoSignalListenerIsRegistered() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        new NetworkUtils(app).getMobileNetworkSignal();
        // With the SIM absent, the call leaves no listener on TelephonyManager.
        assertNull(shadowOf(telephony).getListener());
    }
}
