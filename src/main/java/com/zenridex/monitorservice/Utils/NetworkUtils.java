/*
 * Reads phone-network state through the telephony service fetched in the constructor: whether a
 * SIM is present, a cellular signal level that a listener writes into MonitorApplication.signal,
 * and a text label for the current connection type. The TelephonyManager is held in a static
 * field, so the static hasSimCard works only after an instance has been constructed.
 * getMobileNetworkSignal calls hasSimCard first and registers no listener when it reports no SIM.
 */
package com.zenridex.monitorservice.Utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.LogUtils;
import com.zenridex.monitorservice.MonitorApplication;

public class NetworkUtils {
    private Context mContext;
    /**
     * Static, so it is shared by all instances and replaced by each construction; hasSimCard reads
     * it without an instance.
     */
    private static TelephonyManager mTelephonyManager;

    public NetworkUtils(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
    public void getMobileNetworkSignal() {
        if (!hasSimCard()) {
            LogUtils.d("getMobileNetworkSignal" + ": " + "no sim card");
            return;
        }
        if (mTelephonyManager != null) {
            // Each call registers another listener, and the callback fires whenever the signal
            // strength changes.
            mTelephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength strength) {
                    super.onSignalStrengthsChanged(strength);
                    // asu的取值范围是(0-31) (0,99) 99代表未知，然后根据2*asu-113的转化公式，得出dBm
                    int newSignal = strength.getGsmSignalStrength();
                    newSignal = 2 * newSignal - 113;
                    if (newSignal < 0) { // asu 99 (unknown) gives 85 dBm: not stored
                        // For example, asu 20 gives 2*20-113 = -73 dBm, which overwrites the
                        // shared value.
                        MonitorApplication.signal = newSignal;
                    }
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }
    public static boolean hasSimCard() {
        int simState = mTelephonyManager.getSimState();
        boolean result = true;
        // Only ABSENT and UNKNOWN count as missing; any other SIM state leaves the result true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT: // 没有SIM卡
            case TelephonyManager.SIM_STATE_UNKNOWN:
                LogUtils.d("no sim card");
                result = false;
                break;
        }
        return result;
    }
    public String getCurNet(){
        String last="未知";
        com.blankj.utilcode.util.NetworkUtils.NetworkType thisnet = com.blankj.utilcode.util.NetworkUtils
                .getNetworkType();
        // Network types not listed here keep the initial unknown label, the same one
        // NETWORK_UNKNOWN sets.
        switch (thisnet) {
            case NETWORK_NO:
                last="没网";
                break;
            case NETWORK_ETHERNET:
                last="以太网";
                break;
            case NETWORK_WIFI:
                last="Wifi";
                break;
            case NETWORK_5G:
                last="5G";
                break;
            case NETWORK_4G:
                last="4G";
                break;
            case NETWORK_3G:
                last="3G";
                break;
            case NETWORK_2G:
                last="2G";
                break;
            case NETWORK_UNKNOWN:
                last="未知";
                break;
        }
        return last;
    }
}
