/*
 * Finds the target device over Bluetooth LE and hands it off for connection. startScan stores the
 * Wi-Fi SSID and password and starts a search on the shared ClientManager client. mSearchResponse
 * takes the first device whose name contains the fixed marker, reads a client id from its
 * advertisement, stops the search and passes everything to a new BleDeviceConnect. stopScan ends
 * the search and destroys that connection object if one exists.
 */
package com.elreto.plugins.main.blesmartconfig.ble;

import android.content.Context;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.DataUtil;

import java.util.Locale;

public class BleScan {
    private String TAG = "BleSmartConfigPlugin";
    private Context mContext;
    /**
     * ssid and password come from the latest startScan; client_id is filled from the matched
     * advertisement and stays null until one carrying 0xff data is seen.
     */
    private String ssid, password, client_id;
    private BleDeviceConnect mBleDeviceConnect;
    public BleScan(Context context) {
        mContext = context;

        // 蓝牙用到的相关操作处理初始化
        ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {

            }
        });

    }

    /**
     * 扫描开始
     */
    public void startScan(String ssid_,String pwd_){
        ssid = ssid_;
        password = pwd_;

        // LE-only search built with 5000 and 2 as the library's duration in milliseconds and
        // repeat count; results arrive on mSearchResponse.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 2).build();

        ClientManager.getClient().search(request, mSearchResponse);
    }

    /**
     * 配网检测（发起搜索）
     */
    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            SmartLog.logi(TAG,"onSearchStarted");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            if (device.getName().contains("IFLYOS-XIAOWO")) {
                Beacon beacon = new Beacon(device.scanRecord);

                for (BeaconItem item : beacon.mItems) {
                    // 0xff is the manufacturer-specific AD type; with several such items the last
                    // sets client_id, and with none client_id keeps its earlier value.
                    if (item.type == 0xff) {
                        // 自定义数据
                        byte[] b = item.bytes;
                        // Drops the item's first two bytes, turns the rest into a string and
                        // formats it as a UUID; Locale.US keeps the lowercasing independent of the
                        // device locale.
                        byte[] client_id_raw_bytes = DataUtil.subBytes(b,2, b.length - 2);
                        String client_id_raw_str = ByteUtils.byteToString(client_id_raw_bytes);
                        client_id = DataUtil.formatUUID(client_id_raw_str).toLowerCase(Locale.US);
                    }
                }

                // Stopping here means only this first match is connected to, using the credentials
                // stored by startScan.
                ClientManager.getClient().stopSearch();

                mBleDeviceConnect = new BleDeviceConnect(mContext, ssid, password,
                        device.getAddress(), client_id);
                mBleDeviceConnect.connectDeviceIfNeeded();
            }

        }

        @Override
        public void onSearchStopped() {
            SmartLog.logi(TAG,"onSearchStopped");
        }

        @Override
        public void onSearchCanceled() {
            SmartLog.logi(TAG,"onSearchCanceled");
        }
    };

    public void stopScan(){
        ClientManager.getClient().stopSearch();
        if (null != mBleDeviceConnect) {
            SmartLog.logi(TAG, "Destroy BleDeviceConnect");
            mBleDeviceConnect.destroy();
        }
    }
}
