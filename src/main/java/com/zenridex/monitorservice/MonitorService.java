/*
 * Runs in the background once started. onCreate stores the IMEI in MonitorApplication.deviceName,
 * starts mobile signal tracking, then builds a LocationModel with itself as both context and
 * IServiceControl and starts it; onDestroy stops that model. thirdPartyPublishData hands each
 * topic and JSON string to IotPlatform.publish and returns its result.
 */
package com.zenridex.monitorservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.blankj.utilcode.util.PhoneUtils;
import com.zenridex.monitorservice.Utils.NetworkUtils;
import com.zenridex.monitorservice.control.IServiceControl;
import com.zenridex.monitorservice.iot.IotPlatform;
import com.zenridex.monitorservice.viewmodel.LocationModel;

public class MonitorService extends Service implements IServiceControl {

    private LocationModel locationModel;

    @Override
    public void onCreate() {
        super.onCreate();
        MonitorApplication.deviceName = PhoneUtils.getIMEI();
        new NetworkUtils(this).getMobileNetworkSignal();
        locationModel = new LocationModel(this, this);
        locationModel.startLocation();
    }

    @Override
    public void onDestroy() {
        locationModel.stopLocation();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is only started.
        return null;
    }

    @Override
    public boolean thirdPartyPublishData(String topic, String jsonStr) {
        return IotPlatform.publish(topic, jsonStr);
    }
}
