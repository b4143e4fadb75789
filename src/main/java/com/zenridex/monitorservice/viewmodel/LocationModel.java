/*
 * Collects the device's position on a fixed schedule and on demand, turns it into JSON location
 * events and passes them to an IServiceControl for publishing; it also sends an SOS event when a
 * protected broadcast arrives. A scheduled executor fires every two minutes and posts
 * initMsgInQueue to the main thread. Each round tries a Wi-Fi scan first, falls back to a one-shot
 * GPS fix, and falls back again to cell-tower data when GPS gives no fix within 180 seconds. Every
 * attempt adds a keyed message to an in-memory queue, which is flushed once it holds five entries
 * or when an immediate report is requested. The method that last worked is kept in locationMode so
 * later rounds start from it, and a pending SOS ID rides on whichever message is built next.
 * startLocation must run before any tick, SOS broadcast or manual report, because it creates the
 * queue.
 */
package com.zenridex.monitorservice.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.zenridex.monitorservice.MonitorApplication;
import com.zenridex.monitorservice.Utils.NetworkUtils;
import com.zenridex.monitorservice.bean.PublishData;
import com.zenridex.monitorservice.bean.SOS;
import com.zenridex.monitorservice.control.IServiceControl;
import com.zenridex.monitorservice.location.GPS;
import com.zenridex.monitorservice.location.GPSValue;
import com.zenridex.monitorservice.location.LocationPlusData;
import com.zenridex.monitorservice.location.LocationPlusDataParam;
import com.zenridex.monitorservice.location.LocationPublishData;
import com.zenridex.monitorservice.location.LocationPublishDataParam;
import com.zenridex.monitorservice.location.WifiPlusData;
import com.zenridex.monitorservice.location.WifiPublishData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Queue building, location callbacks and publishing all run on the main looper. The executor
 * thread only posts to mHandler, GPS updates are delivered on the main looper, and the SOS
 * receiver is registered without a handler, so mMsgQueue and the flags below are touched from a
 * single thread.
 */
public class LocationModel {

    /**
     * Action of the broadcast that triggers an SOS report; the constructor registers it together
     * with permission_sos.
     */
    private final String action_sos = "android.intent.action.SOS";
    /**
     * Passed as the broadcastPermission to registerReceiver, so only senders holding this
     * permission can reach SOSReceive.
     */
    private final String permission_sos = "com.zenridex.monitorservice.permission.SOS";
    /**
     * Lets startLocation schedule the executor task only once. Nothing in this class sets it back
     * to false, so a startLocation after stopLocation does not schedule again.
     */
    private boolean startTimer = false;

    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Polling period in minutes, since startTimer pairs it with TimeUnit.MINUTES. It is both the
     * initial delay and the interval, so the first round runs two minutes after startLocation.
     */
    private final long locationTime = 2;

    /**
     * Method of the last successful round. Null or "wifi" makes the next round start with a Wi-Fi
     * scan, and "gps" goes straight to GPS. A built Wi-Fi message sets "wifi", a GPS fix sets
     * "gps", and the cell fallback resets it to null.
     */
    private String locationMode = null;

    /**
     * Pending messages as (routing key, JSON) pairs; the key decides how publishLocationIot sends
     * the JSON. It stays null until startLocation.
     */
    private ArrayList<Pair<String, String>> mMsgQueue;
    /**
     * Flush threshold checked by pushMsgQueue. At one message per two-minute round, five rounds
     * (about ten minutes) accumulate before a publish.
     */
    private final int maxMsgCount = 5;

    /**
     * Main-thread handler through which the executor tick, the GPS request and the GPS timeout all
     * post their work.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    private LocationManager locationManager;

    private WifiManager wifiManager;

    private TelephonyManager telephonyManager;

    private Criteria criteria;

    /**
     * Every outgoing message, location or SOS, is handed to thirdPartyPublishData on this object.
     */
    private IServiceControl mControl;
    /**
     * These strings are only compared against the first element of queued pairs to pick a publish
     * path; their text is never sent.
     */
    private final String wifiIotKey = "上报 --> WiFi 定位加强协议 2.0";
    private final String gpsKey = "上报 --> GPS 定位";
    private final String lbsKey = "上报 --> LBS 定位";
    private final String nullKey = "空值，不进行任何上报动作";

    private Timer timer;

    /**
     * Single-thread pool that drives the two-minute tick. stopLocation shuts it down, and after
     * that it rejects new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Set by SOSReceive and consumed by the next message builder that runs (Wi-Fi, cell or GPS).
     * That builder sends the ID with flag 1 and clears it, so exactly one location message carries
     * it.
     */
    private String sosID = null;

    /**
     * Gets the system services and registers the SOS receiver at once. The receiver is therefore
     * live before startLocation has created the queue that SOSReceive depends on.
     */
    public LocationModel(Context context, IServiceControl iServiceControl) {
        mContext = context;
        mControl = iServiceControl;
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The receiver does no work of its own; it only logs and forwards to SOSReceive on the
        // main thread.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("sos");
                SOSReceive();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action_sos);
        mContext.registerReceiver(broadcastReceiver, intentFilter, permission_sos, null);
    }


    /**
     * 初始化GPS信息，选择合适的定位方式，获取定位信息
     */
    private void initLocation() {
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        String provider = locationManager.getBestProvider(criteria, true);
        if (locationManager.isProviderEnabled(provider)) {
            beginLocation(provider);
        }
    }

    private Runnable mGpsRunnable = new Runnable() {
        @Override
        public void run() {
            initLocation();
            mHandler.postDelayed(this, 1000);
        }
    };

    private String msgGps = null;
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            msgGps = makeUpGPSMsg(location);
        }
    };

    /**
     * if provider is enable, begin get location and monitor it.
     *
     * @param provider
     */
    private void beginLocation(String provider) {
        locationManager.requestLocationUpdates(provider, 300, 0, mLocationListener);
    }


    /**
     * 开启上报位置信息
     */
    public void startLocation() {

        if (timer == null) {
            timer = new Timer();
        }

        // The queue is created here and nowhere else, and every method that reads mMsgQueue
        // depends on this call having run. Repeated calls keep the existing queue and any messages
        // still pending in it.
        if (null == mMsgQueue) {
            mMsgQueue = new ArrayList<>();
        }

        LogUtils.d("定位轮询任务开启");
        // The flag guarantees a single periodic task even if startLocation is called many times.
        if (!startTimer) {
            startTimer = true;
            startTimer(0L);
        }
    }

    /**
     * 停止上报位置信息
     */
    public void stopLocation() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // shutdownNow stops the periodic tick only. Work already posted to mHandler, a pending
        // single GPS request and its 180-second timeout are not cancelled here and can still run
        // and queue messages.
        scheduledExecutorService.shutdownNow();

        locationManager.removeUpdates(mLocationListener);

        // Unregistering here means stopLocation must be called at most once, because
        // unregisterReceiver throws for a receiver that is no longer registered.
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Set by the GPS callback when a fix produced a message, and read by the 180-second timeout.
     * The timeout resets it to false when it finds it true.
     */
    private boolean isGetGpsData = false;
    /**
     * Time of the latest GPS request, used only to log and toast how many seconds the fix took.
     */
    private long gpsRequestTime = 0;
    /**
     * Set by ManualPublishLocation so that the result of the round it starts is published at once,
     * without waiting for five messages. Only the GPS callback or the GPS timeout clears it.
     */
    private boolean isGetLocation = false;

    /**
     * 启动定时器
     */
    private void startTimer(Long VALUE) {
        // The task runs on the executor thread and only posts initMsgInQueue to the main handler,
        // so the round itself executes on the main thread. With locationTime = 2, rounds run at 2,
        // 4, 6 and so on minutes after startLocation.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mHandler.post(LocationModel.this::initMsgInQueue);
            }
        }, locationTime, locationTime, TimeUnit.MINUTES);
    }

    /**
     * Starts one round, either from the tick or from ManualPublishLocation. It reads mMsgQueue, so
     * startLocation must already have run.
     */
    private void initMsgInQueue() {
        LogUtils.e("开始设置要传输的数据,编号为 " + mMsgQueue.size());

        // Without a SIM card nothing is attempted and nothing is queued in this round. A
        // locationMode other than null, "wifi" or "gps" also does nothing.
        if (NetworkUtils.hasSimCard()) {
            if (locationMode == null) {
                initMsgInQueueByWifi();
            } else if (locationMode.equals("wifi")) {
                initMsgInQueueByWifi();
            } else if (locationMode.equals("gps")) {
                initMsgInQueueByGPS();
            }
        }
    }


    /**
     * 获取wifi信息，通过wifi信息制作要上报的数据到内存队列中
     */
    private void initMsgInQueueByWifi() {

        // getWifiList returns null when permission is missing, fewer than eight networks are seen
        // or the strongest is too weak. Any of these sends the round to GPS.
        List<ScanResult> mScanResult = getWifiList();

        if (null != mScanResult && mScanResult.size() > 0) {
            String msg = makeUpWifiMsg(getWifiInfo(), mScanResult, getLbsInfo(), getLbsList());
            // A null message comes from an exception caught in the builder. It queues nothing and
            // leaves locationMode unchanged, but pushMsgQueue still runs below so a queue that is
            // already full gets flushed.
            if (null != msg && msg.length() != 0) {
                LogUtils.e("Wifi定位", msg);
                locationMode = "wifi";
                if (null != mMsgQueue) {
                    mMsgQueue.add(new Pair<>(wifiIotKey, msg));
                }
            } else {
                LogUtils.e("Wifi定位", "Msg ======== Null");
            }
            pushMsgQueue();
        } else {
            LogUtils.d("wifi列表为空，使用GPS定位");
            initMsgInQueueByGPS();
        }
    }

    /**
     * @brief GPS 获取GPS信息
     */
    private void initMsgInQueueByGPS() {
        // The GPS result arrives later on the main looper, so nothing is queued before this
        // returns. If the GPS provider is disabled nothing is queued at all and locationMode is
        // unchanged, so "gps" mode keeps retrying GPS each round.
        getGPSInfo();
    }


    /**
     * 获取lbs信息，通过lbs信息制作要上报的数据到内存队列中
     */
    private void initMsgInQueueByLbs() {

        // Clearing the mode makes the next round start with Wi-Fi again, so after a GPS timeout
        // the device does not stay on GPS.
        locationMode = null;

        String msg = makeUpLBSMsgByWifi(getLbsInfo(), getLbsList());

        // The builder returns null only when it caught an exception. Missing cell information
        // still yields a message, with empty bts and nearbts.
        if (null != msg) {
            LogUtils.e("LBS定位", msg);
            mMsgQueue.add(new Pair<>(lbsKey, msg));
            pushMsgQueue();
        }
    }

    private void pushMsgQueue() {
        // Flushes when five or more messages wait. For example, after the fifth round adds its
        // message the size is 5, and publishLocationIot sends all five and clears the list.
        if (null != mMsgQueue && mMsgQueue.size() >= maxMsgCount) {
            LogUtils.e("上报给Iot");
            publishLocationIot();
        }
    }

    private String makeUpLBSMsg(Location location, List<CellInfo> cellLocation) {
        String cell = "";
        String IMEI = null;
        String SMAC = null;
        String IMSI = null;
        String bts = null;
        String nearbts = null;
        if (cellLocation != null) {
            String sysId = "";
            String lat = "";
            String lng = "";
            String nwId = "";
            String bId = "";
            int vCdma = 0;

            IMEI = PhoneUtils.getIMEI();
            SMAC = DeviceUtils.getMacAddress();
            IMSI = PhoneUtils.getIMSI();

            for (int i = 0; i < cellLocation.size(); i++) {
                CellInfo info = cellLocation.get(i);
                if (info instanceof CellInfoCdma) {
                    CellIdentityCdma cdma = ((CellInfoCdma) info).getCellIdentity();
                    sysId = String.valueOf(cdma.getSystemId());                  // sysID
                    nwId = String.valueOf(cdma.getNetworkId());               // nwID
                    bId = String.valueOf(cdma.getBasestationId());               // bID
                    lng = String.valueOf(cdma.getLongitude());                   // lng
                    lat = String.valueOf(cdma.getLatitude());                    // lat
                    int rssi = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        CellSignalStrength cdmaSignal = info.getCellSignalStrength();
                        rssi = cdmaSignal.getDbm();
                    }
                    cell = sysId + "," + nwId + "," + bId + "," + lng + "," +
                            lat + "," + rssi;
                    vCdma = 1;
                } else if (info instanceof CellInfoGsm) {
                    CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) info).getCellIdentity();
                    CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
                    int mcc = cellIdentityGsm.getMcc();                        // MCC
                    int mnc = cellIdentityGsm.getMnc();                        // MNC
                    int lac = cellIdentityGsm.getLac();                        // LAC
                    int ci = cellIdentityGsm.getCid();                        // CI
                    int rssi = strengthGsm.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte cellIdentityLte = ((CellInfoLte) info).getCellIdentity();
                    CellSignalStrengthLte strengthLte = ((CellInfoLte) info).getCellSignalStrength();
                    int mcc = cellIdentityLte.getMcc();                        // MCC
                    int mnc = cellIdentityLte.getMnc();                        // MNC
                    int lac = cellIdentityLte.getTac();                        // LAC
                    int ci = cellIdentityLte.getCi();                        // CI
                    int rssi = strengthLte.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else {
                    cell = "";
                }

                if (i == 0) {
                    bts = cell;
                    nearbts = cell;
                } else if (i > 0) {
                    if (cell != null && cell.length() > 0) {
                        nearbts = nearbts + "|" + cell;
                    }
                }
            }

            long tm = TimeUtils.getNowMills();
            String reqId = String.valueOf(tm);

            JsonObject param = new JsonObject();
            param.addProperty("IMEI", IMEI);
            param.addProperty("SMAC", SMAC);
            param.addProperty("IMSI", IMSI);
            param.addProperty("cdma", vCdma);
            param.addProperty("bts", bts);
            param.addProperty("nearbts", nearbts);
            if (sosID == null) {
                param.addProperty("IDType", "0");
                param.addProperty("IDNumber", "");
            } else {
                param.addProperty("IDType", "1");
                param.addProperty("IDNumber", sosID);
                sosID = null;
            }
            JsonObject data = new JsonObject();
            data.add("LBS", param);
            data.addProperty("time", tm);


            PublishData pubdata = new PublishData(reqId, data);
            pubdata.setMethod("thing.event.LocationInfo.post");
            return GsonUtils.toJson(pubdata);
        }
        return null;
    }

    /**
     * Builds a cell-only location event in the same WifiPlusData structure as the Wi-Fi report,
     * using the constant Wi-Fi strings shown below in place of scan data.
     */
    private String makeUpLBSMsgByWifi(Location location, List<CellInfo> cellLocation) {

        String cell = "";
        String IMEI = null;
        String SMAC = null;
        String IMSI = null;
        String bts = "";
        String nearbts = "";
        int vCdma = 0;

        // The millisecond timestamp is both the request ID and the event time, so two messages
        // built in the same millisecond share an ID.
        long tm = TimeUtils.getNowMills();
        String reqId = String.valueOf(tm);

        // getAllCellInfo may return null. Then bts and nearbts stay empty strings and the message
        // is still built.
        if (cellLocation != null) {
            String sysId = "";
            String lat = "";
            String lng = "";
            String nwId = "";
            String bId = "";

            for (int i = 0; i < cellLocation.size(); i++) {
                CellInfo info = cellLocation.get(i);
                // CDMA entries are formatted as sysId,nwId,bId,lng,lat,dBm. The signal is read
                // only on Android R (API 30) and later; on older releases it is 0.
                if (info instanceof CellInfoCdma) {
                    CellIdentityCdma cdma = ((CellInfoCdma) info).getCellIdentity();
                    sysId = String.valueOf(cdma.getSystemId());                  // sysID
                    nwId = String.valueOf(cdma.getNetworkId());               // nwID
                    bId = String.valueOf(cdma.getBasestationId());               // bID
                    lng = String.valueOf(cdma.getLongitude());                   // lng
                    lat = String.valueOf(cdma.getLatitude());                    // lat
                    int rssi = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        CellSignalStrength cdmaSignal = info.getCellSignalStrength();
                        rssi = cdmaSignal.getDbm();
                    }
                    cell = sysId + "," + nwId + "," + bId + "," + lng + "," +
                            lat + "," + rssi;
                    // vCdma marks only the first (serving) cell as CDMA; CDMA cells later in the
                    // list do not set it.
                    if (0 == i) {
                        vCdma = 1;
                    }
                } else if (info instanceof CellInfoGsm) {
                    // GSM and LTE entries use mcc,mnc,area code,cell ID,dBm, and LTE puts its TAC
                    // in the area-code position. For example, an LTE cell with mcc 460, mnc 0, tac
                    // 1234, ci 5678 at -95 dBm gives "460,0,1234,5678,-95".
                    CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) info).getCellIdentity();
                    CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
                    int mcc = cellIdentityGsm.getMcc();                        // MCC
                    int mnc = cellIdentityGsm.getMnc();                        // MNC
                    int lac = cellIdentityGsm.getLac();                        // LAC
                    int ci = cellIdentityGsm.getCid();                        // CI
                    int rssi = strengthGsm.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte cellIdentityLte = ((CellInfoLte) info).getCellIdentity();
                    CellSignalStrengthLte strengthLte = ((CellInfoLte) info).getCellSignalStrength();
                    int mcc = cellIdentityLte.getMcc();                        // MCC
                    int mnc = cellIdentityLte.getMnc();                        // MNC
                    int lac = cellIdentityLte.getTac();                        // LAC
                    int ci = cellIdentityLte.getCi();                        // CI
                    int rssi = strengthLte.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else {
                    // Any other cell type yields an empty entry. As the first entry it leaves bts
                    // empty; later in the list it is skipped by the length check.
                    cell = "";
                }

                // 首个基站为 bts，其余基站拼接到 nearbts
                if (i == 0) {
                    // nearbts starts empty and each further cell is prefixed with "|", so cells A,
                    // B, C give bts "A" and nearbts "|B|C".
                    bts = cell;
                } else if (i > 0) {
                    if (cell != null && cell.length() > 0) {
                        nearbts = nearbts + "|" + cell;
                    }
                }
            }

        }
        // Any exception from the device-identity lookups or from serialization is logged and
        // becomes a null return, which makes the caller queue nothing.
        try {
            IMEI = PhoneUtils.getIMEI();
            SMAC = DeviceUtils.getMacAddress();
            IMSI = PhoneUtils.getIMSI();

            WifiPlusData wifiPlusData;
            // Flag 0 with an empty ID normally, or 1 with sosID after an SOS. Clearing sosID here
            // means the ID is sent only once.
            if (sosID == null) {
                wifiPlusData = new WifiPlusData(reqId, "", "00:00:00:00:00:00,0,", "", IMEI, SMAC, IMSI, "LTE", vCdma, bts, nearbts, 0, "");
            } else {
                wifiPlusData = new WifiPlusData(reqId, "", "00:00:00:00:00:00,0,", "", IMEI, SMAC, IMSI, "LTE", vCdma, bts, nearbts, 1, sosID);
                sosID = null;
            }

            ArrayList<WifiPlusData> data = new ArrayList<>();
            data.add(wifiPlusData);

            WifiPublishData wifiPublishData = new WifiPublishData(tm, data);

            LocationPlusDataParam param = new LocationPlusDataParam(wifiPublishData);
            // The method name is "thing.event.LocationInfo.post", yet publishLocationIot sends the
            // JSON on the property topic like the other location messages.
            LocationPlusData locationPlusData = new LocationPlusData(reqId, "1.0", param, "thing.event.LocationInfo.post");
            return GsonUtils.toJson(locationPlusData);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        return null;
    }

    /**
     * Builds the Wi-Fi report from a scan list that getWifiList has already sorted strongest
     * first. The cell part and the SOS handling are built exactly as in makeUpLBSMsgByWifi.
     */
    private String makeUpWifiMsg(WifiInfo wifiInfo, List<ScanResult> wifiScanResultList, Location location, List<CellInfo> cellLocation) {

        String mac1 = "";
        String mac2 = "";

        long tm = TimeUtils.getNowMills();
        String reqId = String.valueOf(tm);

        // mac1 holds the strongest network as "BSSID,level," and mac2 lists the first eight
        // networks (indices 0 to 7) joined by ",|". For example, levels -50 and -60 give mac1
        // "B1,-50," and mac2 "B1,-50,|B2,-60"; a ninth network and beyond are ignored.
        for (int i = 0; i < wifiScanResultList.size(); i++) {
            ScanResult scanResult = wifiScanResultList.get(i);
            if (i == 0) {
                mac1 = scanResult.BSSID + "," + scanResult.level + ",";
                mac2 = scanResult.BSSID + "," + scanResult.level;
            } else if (i >= 1 && i <= 7) {
                mac2 = mac2 + ",|" + scanResult.BSSID + "," + scanResult.level;
            }
        }

        String cell = "";
        String IMEI = null;
        String SMAC = null;
        String IMSI = null;
        String bts = "";
        String nearbts = "";
        int vCdma = 0;
        // A null cell list leaves bts and nearbts empty, and vCdma is 1 only when the first cell
        // is CDMA, as in the cell-only builder.
        if (cellLocation != null) {
            String sysId = "";
            String lat = "";
            String lng = "";
            String nwId = "";
            String bId = "";

            for (int i = 0; i < cellLocation.size(); i++) {
                CellInfo info = cellLocation.get(i);
                if (info instanceof CellInfoCdma) {
                    CellIdentityCdma cdma = ((CellInfoCdma) info).getCellIdentity();
                    sysId = String.valueOf(cdma.getSystemId());                  // sysID
                    nwId = String.valueOf(cdma.getNetworkId());               // nwID
                    bId = String.valueOf(cdma.getBasestationId());               // bID
                    lng = String.valueOf(cdma.getLongitude());                   // lng
                    lat = String.valueOf(cdma.getLatitude());                    // lat
                    int rssi = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        CellSignalStrength cdmaSignal = info.getCellSignalStrength();
                        rssi = cdmaSignal.getDbm();
                    }
                    cell = sysId + "," + nwId + "," + bId + "," + lng + "," +
                            lat + "," + rssi;

                    if (0 == i) {
                        vCdma = 1;
                    }
                } else if (info instanceof CellInfoGsm) {
                    CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) info).getCellIdentity();
                    CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) info).getCellSignalStrength();
                    int mcc = cellIdentityGsm.getMcc();                        // MCC
                    int mnc = cellIdentityGsm.getMnc();                        // MNC
                    int lac = cellIdentityGsm.getLac();                        // LAC
                    int ci = cellIdentityGsm.getCid();                        // CI
                    int rssi = strengthGsm.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else if (info instanceof CellInfoLte) {
                    CellIdentityLte cellIdentityLte = ((CellInfoLte) info).getCellIdentity();
                    CellSignalStrengthLte strengthLte = ((CellInfoLte) info).getCellSignalStrength();
                    int mcc = cellIdentityLte.getMcc();                        // MCC
                    int mnc = cellIdentityLte.getMnc();                        // MNC
                    int lac = cellIdentityLte.getTac();                        // LAC
                    int ci = cellIdentityLte.getCi();                        // CI
                    int rssi = strengthLte.getDbm();                        //强度
                    cell = String.valueOf(mcc) + "," + String.valueOf(mnc) + "," + String.valueOf(lac) + "," + String.valueOf(ci) + "," + String.valueOf(rssi);
                } else {
                    cell = "";
                }

                // 首个基站为 bts，其余基站拼接到 nearbts
                if (i == 0) {
                    bts = cell;
                } else if (i > 0) {
                    if (cell != null && cell.length() > 0) {
                        nearbts = nearbts + "|" + cell;
                    }
                }
            }

        }
        // An exception here is logged and returns null; initMsgInQueueByWifi then queues nothing
        // but still checks the flush threshold.
        try {
            IMEI = PhoneUtils.getIMEI();
            SMAC = DeviceUtils.getMacAddress();
            IMSI = PhoneUtils.getIMSI();

            WifiPlusData wifiPlusData;
            // The SOS ID, if pending, is attached here and cleared, so a Wi-Fi round right after
            // an SOS carries it.
            if (sosID == null) {
                wifiPlusData = new WifiPlusData(reqId, "", mac1, mac2, IMEI, SMAC, IMSI, "LTE", vCdma, bts, nearbts, 0, "");
            } else {
                wifiPlusData = new WifiPlusData(reqId, "", mac1, mac2, IMEI, SMAC, IMSI, "LTE", vCdma, bts, nearbts, 1, sosID);
                sosID = null;
            }

            ArrayList<WifiPlusData> data = new ArrayList<>();
            data.add(wifiPlusData);

            WifiPublishData wifiPublishData = new WifiPublishData(tm, data);

            LocationPlusDataParam param = new LocationPlusDataParam(wifiPublishData);
            LocationPlusData locationPlusData = new LocationPlusData(reqId, "1.0", param, "thing.event.LocationInfo.post");
            return GsonUtils.toJson(locationPlusData);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }


    /**
     * 组装GPS定位上报数据
     *
     * @param location
     * @return
     */
    private final String makeUpGPSMsg(Location location) {


        // A null location returns null. The GPS callback treats that as no fix and leaves the
        // timeout to fall back to cell data.
        if (null == location) {
            return null;
        }

        long tm = TimeUtils.getNowMills();

        // Longitude, latitude and altitude are rounded to six decimals by subDouble. GPSValue also
        // gets the constant 2 and the SOS flag, 0 with an empty ID or 1 with sosID, which is then
        // cleared.
        GPSValue gpsValue;
        if (sosID == null) {
            gpsValue = new GPSValue(
                    subDouble(location.getLongitude()),
                    subDouble(location.getLatitude()),
                    subDouble(location.getAltitude()),
                    2,
                    0,
                    ""
            );
        } else {
            gpsValue = new GPSValue(
                    subDouble(location.getLongitude()),
                    subDouble(location.getLatitude()),
                    subDouble(location.getAltitude()),
                    2,
                    1,
                    sosID
            );
            sosID = null;
        }

        GPS gps = new GPS(
                gpsValue,
                tm
        );
        LocationPublishDataParam locationParam = new LocationPublishDataParam(gps);

        // The same timestamp serves as request ID. This message uses "thing.event.property.post",
        // unlike the two builders above.
        String reqId = String.valueOf(tm);

        LocationPublishData locationPublishData =
                new LocationPublishData(reqId, "1.0", locationParam, "thing.event.property.post");

        return GsonUtils.toJson(locationPublishData);
    }

    /**
     * 发送要上报的位置数据
     */
    private void publishLocationIot() {

        // Each message is dispatched by its key, oldest first. Wi-Fi, GPS and cell messages all go
        // to "/event/property/post", and entries with any other key are skipped.
        for (int i = 0; i < mMsgQueue.size(); i++) {
            Pair<String, String> msg = mMsgQueue.get(i);

            String title = msg.first;
            String msgStr = msg.second;

            if (title.equals(wifiIotKey)) {
                publishLocationByWifiPlus(msgStr);
            } else if (title.equals(gpsKey)) {
                publishLocationByGPS(msgStr);
            } else if (title.equals(lbsKey)) {
                publishLocationByGPS(msgStr);
            }
        }

        // The list is cleared once every entry has been handed over, so nothing stays queued for a
        // later retry.
        mMsgQueue.clear();//清空内容
    }


    /**
     * 上报wifi定位
     *
     * @param wifiMsg
     */
    private void publishLocationByWifiPlus(String wifiMsg) {
        mControl.thirdPartyPublishData("/event/property/post", wifiMsg);
    }

    /**
     * 上报gps定位
     *
     * @param gpsMsg
     */
    private void publishLocationByGPS(String gpsMsg) {
        mControl.thirdPartyPublishData("/event/property/post", gpsMsg);
    }

    private void publishSOS(String sos) {
        // SOS events use their own topic and never pass through mMsgQueue, so they are sent at
        // once.
        mControl.thirdPartyPublishData("/event/SOS/post", sos);
    }


    /**
     * 获取wifi信息
     */
    private WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 获取wifi列表
     */
    private List<ScanResult> getWifiList() {
        List<ScanResult> wifiScanList;
        // startScan only requests a scan. getScanResults returns the latest completed scan, which
        // can predate this request, so a round may work from an earlier scan.
        wifiManager.startScan();
        // Without fine location permission the method returns null, sending the round to GPS.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        wifiScanList = wifiManager.getScanResults();

        // The list is sorted strongest first (-45 before -80). makeUpWifiMsg relies on this order
        // for mac1 and for the eight entries in mac2.
        wifiScanList.sort(new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                return o2.level - o1.level;
            }
        });

        // Lists with fewer than eight networks are rejected, so the size check below always
        // passes. For example, seven strong networks still give null and the round goes to GPS.
        if (wifiScanList.size() < 8) {
            return null;
        }

        if (wifiScanList.size() > 0) {
            // The strongest network is compared against -70 dBm. For example, a best level of -72
            // discards the list and -65 keeps it.
            if (wifiScanList.get(0).level < -70) {//信号强度太弱，遗弃wifi列表
                return null;
            }
        }


        LogUtils.d("get Wifi list size=" + wifiScanList.size());
        return wifiScanList;
    }

    /**
     * 获取基站信息
     */
    private Location getLbsInfo() {
        // Returns the network provider's last known fix, or null when that provider is disabled.
        Location lb = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lb = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return lb;
    }

    /**
     * 获取基站列表
     *
     * @return
     */
    private List<CellInfo> getLbsList() {
        // Can return null; the message builders handle this by leaving bts and nearbts empty.
        return telephonyManager.getAllCellInfo();
    }


    /**
     * 获取GPS信息
     */
    private void getGPSInfo() {
        // One GPS attempt: registers a single-update listener and a satellite-status listener on
        // the main thread, then schedules a 180-second timeout that falls back to cell data if no
        // fix came.
        LogUtils.e("locationManager 服务", locationManager);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);//检查GPS是否启用

        LogUtils.e("检查GPS是否启用", isEnabled);
        if (isEnabled) {
            LogUtils.e("创建定位监听");
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // 当GPS定位信息发生改变时，更新位置
                    locationManager.removeUpdates(this);

                    // On a null message the callback returns before isGetGpsData is set, so the
                    // pending timeout still falls back to cell data.
                    String pushData = makeUpGPSMsg(location);

                    if (null == pushData || pushData.isEmpty()) {
                        return;
                    }

                    // Whole seconds since the request, by integer division; a fix 45,300 ms after
                    // the request shows 45.
                    long t = (System.currentTimeMillis() - gpsRequestTime) / 1000L;
                    LogUtils.d("耗时：" + t);
                    ToastUtils.showLong("耗时：" + t);

                    // Tells the pending timeout that this round succeeded, so it does not queue a
                    // cell message as well.
                    isGetGpsData = true;

                    LogUtils.d("GPS定位", pushData);
                    // Later rounds go straight to GPS until a timeout resets the mode.
                    locationMode = "gps";
                    mMsgQueue.add(new Pair<>(gpsKey, pushData));

                    pushMsgQueue();

                    // For a manual or SOS request, publishes at once regardless of queue size and
                    // then clears the request.
                    if (isGetLocation) {
                        publishLocationIot();
                        isGetLocation = false;
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

            };
            LogUtils.e("创建卫星监听");
            // Only logs each satellite's SNR on the first satellite-status event and then
            // unregisters; it has no effect on any message.
            GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        // 卫星状态更新时，输出卫星信号
                        //移除监听
                        locationManager.removeGpsStatusListener(this);

                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                        Iterator<GpsSatellite> iterator = satellites.iterator();
                        while (iterator.hasNext()) {
                            GpsSatellite gpsSatellite = iterator.next();
                            LogUtils.d("卫星信号:" + gpsSatellite.getSnr());
                        }
                    }
                }

            };

            // Registration is posted to the main handler, and gpsRequestTime is stamped just
            // before the single-update request so the elapsed time covers only the wait for the
            // fix.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 增加卫星状态监听
                    gpsRequestTime = System.currentTimeMillis();
                    locationManager.addGpsStatusListener(gpsListener);
                    // 注册监听
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
                    LogUtils.e("发送GPS定位请求 ---> requestLocationUpdates");
                }
            });

            // The 180-second wait exceeds the two-minute tick, so another round can start before
            // this runs. isGetGpsData is one shared flag, so this check sees a fix from any round
            // since the last reset.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isGetGpsData) {
                        LogUtils.d("GPS定位超时，使用Lbs");
                        locationManager.removeGpsStatusListener(gpsListener);
                        locationManager.removeUpdates(locationListener);
                        // Falls back to a cell-only message, which also clears locationMode so the
                        // next round tries Wi-Fi first.
                        initMsgInQueueByLbs();
                        if (isGetLocation) {
                            publishLocationIot();
                            isGetLocation = false;
                        }
                    } else {
                        // Resets the flag so the next round's timeout starts from "no fix".
                        isGetGpsData = false;
                    }
                }
            }, 180 * 1000L);
        }
    }


    private String getCurNet() {
        String network = "未知";

        com.blankj.utilcode.util.NetworkUtils.NetworkType networkType = com.blankj.utilcode.util.NetworkUtils.getNetworkType();

        switch (networkType) {
            case NETWORK_UNKNOWN:
                break;
            case NETWORK_ETHERNET:
                network = "以太网";
                break;
            case NETWORK_WIFI:
                network = "Wifi " + com.blankj.utilcode.util.NetworkUtils.getIpAddressByWifi();
                break;
            case NETWORK_5G:
                network = "5G";
                break;
            case NETWORK_4G:
                network = "4G";
                break;
            case NETWORK_3G:
                network = "3G";
                break;
            case NETWORK_2G:
                network = "2G";
                break;
            case NETWORK_NO:
                network = "没网";
                break;
        }

        return network;
    }


    /**
     * Locale.US forces '.' as the decimal separator so Double.valueOf can parse the text; a comma
     * locale would produce "22,543220", which it rejects. For example, 22.54321987 formats to
     * "22.543220" and parses to 22.54322.
     */
    private double subDouble(double tDouble) {
        return Double.valueOf(String.format(Locale.US, "%.6f", tDouble));
    }

    /**
     * Publishes the SOS event right away, then requests an immediate location report that carries
     * the same ID.
     */
    public void SOSReceive() {
        long tm = TimeUtils.getNowMills();

        String reqId = String.valueOf(tm);

        SOS sos = new SOS();
        // The ID is deviceName followed by the millisecond timestamp that is also the request ID.
        // Assigning it to sosID here makes the next built location message carry it.
        sos.setSOSID(sosID = MonitorApplication.deviceName + reqId);
        sos.setState(-5);
        sos.setInfo("求救！");

        PublishData pubdata = new PublishData(reqId, sos);
        pubdata.setMethod("thing.event.SOS.post");
        publishSOS(GsonUtils.toJson(pubdata));

        ManualPublishLocation();
    }

    public void ManualPublishLocation() {

        LogUtils.d("即时定位");

        // Set first so that the GPS callback or timeout of the round started below publishes
        // straight away.
        isGetLocation = true;

        // Messages already queued from earlier rounds are sent before the new round begins.
        if (mMsgQueue.size() > 0) {
            publishLocationIot();
        }

        // Runs one round synchronously on the caller's thread. A Wi-Fi message is queued before
        // this returns, while a GPS result arrives later.
        initMsgInQueue();

        // After a Wi-Fi round this publishes the new message at once. After a GPS round the queue
        // is still empty, so nothing is sent here and the GPS callback or timeout publishes
        // instead. isGetLocation is not cleared on the Wi-Fi path, so the next GPS result is also
        // published at once.
        publishLocationIot();
    }

}
