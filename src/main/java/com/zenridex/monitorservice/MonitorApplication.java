/*
 * Starts MonitorService as soon as the app process is created, and holds two process-wide static
 * values that the service and its helpers write.
 */
package com.zenridex.monitorservice;

import android.app.Application;
import android.content.Intent;

public class MonitorApplication extends Application {
    // 当前手机信号强度(dBm)，由 NetworkUtils 更新
    public static int signal;
    // 设备名(IMEI)，由 MonitorService 启动时设置
    public static String deviceName;

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, MonitorService.class));
    }
}
