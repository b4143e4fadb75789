/*
 * Robolectric tests of MonitorService as seen from outside. Each test shapes the Wi-Fi scan, SIM
 * state, permissions and GPS fixes, sends the SOS broadcast, then reads from ShadowLog what
 * reached IotPlatform and checks the topics and JSON payloads. setUp grants both permissions and a
 * ready SIM. tearDown destroys whichever service is left and restores the default Locale, which
 * one test changes. The helpers idle the main looper after each broadcast or fix, so handlers have
 * run before the assertions.
 */
package com.zenridex.monitorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import com.blankj.utilcode.util.PhoneUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenridex.monitorservice.iot.IotPlatform;
import com.zenridex.monitorservice.viewmodel.LocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private static final String SOS_PERMISSION = "com.zenridex.monitorservice.permission.SOS";
    /**
     * Captured at construction so that tearDown can undo the Locale.setDefault in
     * aSparseOrWeakScanFallsBackToAGpsFix and later tests keep their number formatting.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;
    private ServiceController<MonitorService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device grants the app its location permission and holds a SIM.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, SOS_PERMISSION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void tearDown() {
        // This is null when no service was started, or when the test already destroyed the service
        // and cleared the field, so nothing is destroyed twice.
        if (service != null) {
            service.destroy();
        }
        Locale.setDefault(locale);
    }

    private void startService() {
        service = Robolectric.buildService(MonitorService.class).create();
    }

    private void scan(int count, int strongest) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ScanResult result = new ScanResult();
            result.BSSID = "02:00:00:00:00:0" + i;
            // Levels fall 1 dBm per point, so scan(8, -70) gives -70 down to -77 and the first
            // result is the strongest.
            result.level = strongest - i;
            results.add(result);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
    }

    private void sos() {
        app.sendBroadcast(new Intent("android.intent.action.SOS"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.543099);
        location.setLongitude(114.057868);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message that reached the IoT platform stand-in, as {topic, payload}. */
    private List<String[]> published() {
        List<String[]> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IotPlatform.TAG)) {
            // Each log line is the topic, a space, then the payload; a limit of 2 splits only at
            // the first space, so spaces inside the JSON stay in the payload.
            messages.add(item.msg.split(" ", 2));
        }
        return messages;
    }

    private static JsonObject json(String[] message) {
        return JsonParser.parseString(message[1]).getAsJsonObject();
    }

    private static JsonObject wifiSample(String[] message) {
        assertEquals("/event/property/post", message[0]);
        JsonObject json = json(message);
        assertEquals("thing.event.LocationInfo.post", json.get("method").getAsString());
        // The Wi-Fi sample sits at params.WIFIPLUS2_0.value[0]; if a key is missing,
        // getAsJsonObject gives null and the next call throws, which fails the test.
        return json.getAsJsonObject("params").getAsJsonObject("WIFIPLUS2_0")
                .getAsJsonArray("value").get(0).getAsJsonObject();
    }

    private static JsonObject gpsSample(String[] message) {
        assertEquals("/event/property/post", message[0]);
        JsonObject json = json(message);
        assertEquals("thing.event.property.post", json.get("method").getAsString());
        return json.getAsJsonObject("params").getAsJsonObject("GPS").getAsJsonObject("value");
    }

    @Test
    public void theAppStartsTheMonitorService() {
        assertTrue(app instanceof MonitorApplication);
        assertEquals(MonitorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sosPublishesTheEventThenTheWifiLocation() {
        scan(8, -70);
        startService();
        // A sender without the SOS permission raises no alarm.
        shadowOf(app).denyPermissions(SOS_PERMISSION);
        sos();
        assertEquals(0, published().size());
        shadowOf(app).grantPermissions(SOS_PERMISSION);
        sos();

        List<String[]> messages = published();
        assertEquals(2, messages.size());
        assertEquals("/event/SOS/post", messages.get(0)[0]);
        JsonObject event = json(messages.get(0));
        assertEquals("1.0", event.get("version").getAsString());
        assertEquals("thing.event.SOS.post", event.get("method").getAsString());
        JsonObject params = event.getAsJsonObject("params");
        // The test expects SOSID to be the IMEI followed by the message's id, and the Wi-Fi sample
        // below must repeat it as IDNumber.
        String sosId = PhoneUtils.getIMEI() + event.get("id").getAsString();
        assertEquals(sosId, params.get("SOSID").getAsString());
        assertEquals(-5, params.get("State").getAsInt());

        JsonObject sample = wifiSample(messages.get(1));
        assertEquals(1, sample.get("IDType").getAsInt());
        assertEquals(sosId, sample.get("IDNumber").getAsString());
        assertTrue(sample.get("mmac").getAsString().startsWith("02:00:00:00:00:00,-70,"));
    }

    @Test
    public void aSparseOrWeakScanFallsBackToAGpsFix() {
        // The Latitude check below must still parse back as 22.543099, so locale-dependent number
        // formatting would fail here.
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        // Seven points count as sparse, whereas sosPublishesTheEventThenTheWifiLocation gets a
        // Wi-Fi sample from eight.
        scan(7, -50);
        startService();
        sos();
        fix();
        // Once a fix came, the same service asks GPS first: the weak scan goes to a new one.
        service.destroy();
        // There are eight points, but the strongest is -71, one below the -70 that gave a Wi-Fi
        // sample in the first SOS test, so this scan is too weak.
        scan(8, -71);
        startService();
        sos();
        fix();

        List<String[]> messages = published();
        assertEquals(4, messages.size());
        // Messages 0 and 2 are the SOS events; 1 and 3 are the GPS samples from the two services.
        for (int i : new int[] {1, 3}) {
            JsonObject sample = gpsSample(messages.get(i));
            assertEquals(22.543099, sample.get("Latitude").getAsDouble(), 0);
            assertEquals(1, sample.get("IDType").getAsInt());
        }
    }

    @Test
    public void noGpsFixWithin180SecondsGivesTheCellTowerSample() {
        scan(0, 0);
        startService();
        sos();
        // At 179 s only the SOS event is out; one more second reaches 180 s, and the fallback
        // sample follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertEquals(1, published().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String[]> messages = published();
        assertEquals(2, messages.size());
        JsonObject sample = wifiSample(messages.get(1));
        assertEquals("00:00:00:00:00:00,0,", sample.get("mmac").getAsString());
        assertEquals(1, sample.get("IDType").getAsInt());
    }

    @Test
    public void withoutASimOnlyTheSosEventIsPublished() {
        // This overrides the ready SIM from setUp: the SOS event still goes out, but no location
        // sample follows, even with a strong scan.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        scan(8, -50);
        startService();
        sos();

        List<String[]> messages = published();
        assertEquals(1, messages.size());
        assertEquals("/event/SOS/post", messages.get(0)[0]);
    }

    @Test
    public void everyTwoMinutesASampleIsQueuedUntilStopped() throws InterruptedException {
        scan(8, -50);
        startService();
        // The first service is destroyed before any periodic run; the count of two sampling log
        // lines below shows it left no task behind.
        service.destroy();
        startService();
        // Starting the same model again adds no second periodic task.
        ReflectionHelpers.<LocationModel>getField(service.get(), "locationModel").startLocation();
        // Sleeps 125 s of real time, just past one two-minute period, so that exactly one periodic
        // sample exists before the SOS.
        Thread.sleep(125_000);
        sos();

        List<String[]> messages = published();
        // Expected order: the SOS event, then the periodic sample with IDType 0, then the SOS
        // sample with IDType 1, so the queued sample goes out only after the event.
        assertEquals(3, messages.size());
        assertEquals(0, wifiSample(messages.get(1)).get("IDType").getAsInt());
        assertEquals(1, wifiSample(messages.get(2)).get("IDType").getAsInt());
        // The service destroyed first took no sample of its own.
        long samples = ShadowLog.getLogs().stream().filter(item -> item.msg.contains("开始设置要传输的数据")).count();
        assertEquals(2, samples);
    }

    @Test
    public void afterStopTheSosBroadcastPublishesNothing() {
        scan(8, -50);
        startService();
        service.destroy();
        service = null;
        // The receiver went with the service, so this broadcast reaches nothing that publishes.
        sos();

        assertEquals(0, published().size());
    }
}
