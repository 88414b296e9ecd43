/*
 * Looks up WifiManager on every call and returns the BSSID of the current connection.
 */
package com.elreto.plugins.main.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前连接的 Wi-Fi 信息，ESPTouch 需要路由器的 BSSID。
 */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    /* 已连接路由器的 BSSID（aa:bb:cc:dd:ee:ff），未连接时为 null */
    public String getWifiConnectedBssid() {
        // The service is taken from the application context, so the manager does not hold on to an
        // activity passed in as context.
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo == null ? null : mWifiInfo.getBSSID();
    }
}
