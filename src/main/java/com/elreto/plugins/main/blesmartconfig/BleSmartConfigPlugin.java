/*
 * Runs a provisioning session driven from Cordova: the "smartConfig" action starts a BLE scan with
 * the Wi-Fi credentials and, alongside it, a UDP broadcast of two encoded ids, while a one-shot
 * timer bounds how long the session may take. The send loop, the UDP receive handler and the timer
 * task run on different threads and coordinate through the static run flag, mSendThread,
 * isCanceled, isTimedOut and process. Results go, as kept-alive plugin results, to the callback of
 * the latest execute call: 0 when the UDP side reports success, 2 on timeout. Both
 * "stopSmartConfig" and any new run tear down the previous session first.
 */
package com.elreto.plugins.main.blesmartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;
import com.elreto.plugins.main.blesmartconfig.ble.BlePermissionChecker;
import com.elreto.plugins.main.blesmartconfig.ble.BleScan;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleSmartConfigPlugin extends CordovaPlugin {

    private String TAG = BleSmartConfigPlugin.class.getSimpleName();

    private Context mContext;
    private CallbackContext mBleSmartConfigCallbackContext;
    private UDPConnect mUDPConnect;
    /**
     * Set from the third argument of "smartConfig" and read by genFormattedInfo on the send
     * thread; being static, it is shared by every plugin instance.
     */
    private static String apHid;
    private static String apUid;
    private BleScan scanner;
    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;
    /**
     * Cleared by stopSmartConfig and OpsTimerTask to end the send loop, and set again at the start
     * of each run.
     */
    public static boolean run = false;
    /**
     * isCanceled and isTimedOut are reset on each run and keep the handler from reporting success
     * after a stop or a timeout.
     */
    private boolean isCanceled;
    private boolean isTimedOut;
    /**
     * Holds either "smartConfig" or "udpBroadcast"; stopSmartConfig tears down the UDP side only
     * when it reads "udpBroadcast".
     */
    private String process;
    /**
     * Volatile so the send thread sees a stop or a replacement; the loop exits once this field no
     * longer points to that thread.
     */
    private volatile Thread mSendThread;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        mContext = cordova.getActivity();

        LightUpScreenUtil.init(mContext);

        //初始化发送接收类
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.BLESMARTCFG, mHandler);
        // The connection reports back through mHandler, which field initialization has already
        // created by the time initialize runs.
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.ICARE_RECV_TIMEOUT);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String) msg.obj;
            if (info.equals("success") || info.equals("addok")) {
                opsTimeoutTimer.cancel();
                if (!isCanceled) {
                    if (!isTimedOut) {
                        if (process.equals("udpBroadcast")) {
                            sendConfigStateBack(0);
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean handled = false;

        // Every call, the status checks included, replaces the stored callback, so later results
        // from a running session go to whichever JS call came last.
        mBleSmartConfigCallbackContext = callbackContext;

        if (action.equals("isBleReady")) {
            JSONObject bleSettingsObj = BlePermissionChecker.getBleSettings(mContext);
            sendConfigDataBack(bleSettingsObj);
        }
        else if (action.equals("enableBle")) {
            BlePermissionChecker.requestTurnOnBluetooth(mContext);
        }
        else if (action.equals("enableLocationService")) {
            BlePermissionChecker.setLocationService(mContext);
        }
        else if (action.equals("enableLocationPermission")) {
            BlePermissionChecker.requestLocationPermission(mContext);
        }
        else if (action.equals("smartConfig")) {
            // A run still going is ended first, so its timer and connection do not outlive it.
            stopSmartConfig();
            run = true;
            isCanceled = false;
            isTimedOut = false;
            // launchUDPTask overwrites this at once, so once the block finishes, process reads
            // "udpBroadcast".
            this.process = "smartConfig";
            String ssid = args.getString(0);
            String password = args.getString(1);
            // The third argument needs at least three dash-separated parts: "12-x-34" gives apUid
            // "12" and apHid "34", and the middle part is ignored.
            String[] infoSplit = args.getString(2).split("-");
            apUid = infoSplit[0];
            apHid = infoSplit[2];
            launchUDPTask();
            // The scanner is created once and reused by later runs.
            if (scanner == null) {
                scanner = new BleScan(mContext);
            }
            scanner.startScan(ssid, password);
        }
        else if (action.equals("stopSmartConfig")) {
            SmartLog.logi(TAG,"aaa");
            stopSmartConfig();
        }
        else {
            // Returning false makes Cordova report the action as invalid.
            return handled;
        }
        return true;
    }

    /**
     * Stops only the scan; UDP teardown is done in stopSmartConfig.
     */
    private void resetConfigEnv() {
        if (scanner != null) {
            SmartLog.logi(TAG,"eee");
            scanner.stopScan();
        }
    }

    /**
     * Marks the session canceled first so that a late UDP success goes unreported. In the
     * udpBroadcast stage it also ends the send loop, stops the UDP connection and cancels the
     * timer; the scan is stopped in every case.
     */
    private void stopSmartConfig() {
        isCanceled = true;
        SmartLog.logi(TAG,"bbb");
        if ("smartConfig".equals(process)) {
            SmartLog.logi(TAG,"ccc");
        }
        else if ("udpBroadcast".equals(process)) {
            SmartLog.logi(TAG,"ddd");
            run = false;
            // Clearing the thread reference makes the send loop exit at its next check, even if a
            // new session sets run again.
            mSendThread = null;
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }
        resetConfigEnv();
    }

    /**
     * With keep-callback set, one JS callback can receive several results over a session; nothing
     * is sent if execute has never been called.
     */
    private void sendConfigStateBack(int state) {
        if(mBleSmartConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            pluginResult.setKeepCallback(true);
            mBleSmartConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }


    private void sendConfigDataBack(JSONObject jsonObject) {
        if(mBleSmartConfigCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
            result.setKeepCallback(true);
            mBleSmartConfigCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Listening starts before the first broadcast goes out. A fresh Timer is created on each run
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private void launchUDPTask() {
        this.process = "udpBroadcast";
        mUDPConnect.recvData();
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        // Fires once after BLE_SMART_CFG_TIMEOUT ms unless a success message or a stop cancels it
        // first.
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.BLE_SMART_CFG_TIMEOUT);
        mSendThread = new Thread(mSendData);
        mSendThread.start();
    }

    /**
     * Broadcasts the encoded ids once a second until run is cleared by timeout, or a stop or a newer
     * run takes mSendThread from it. It keeps the screen awake on each pass.
     */
    private Runnable mSendData = new Runnable() {
        public void run() {
            try {
                while(run && mSendThread == Thread.currentThread()) {
                    LightUpScreenUtil.postponeScreenSleep();
                    //发送数据
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
                    // An interrupt during this sleep leaves the loop through the catch below.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses both ids as decimal ints, XORs each with 0xaabbccdd and writes each as eight
     * lowercase hex digits. For example, apHid "1" gives 0xaabbccdc and apUid "0" gives
     * 0xaabbccdd, so the payload is "smarthic:aabbccdcaabbccdd". An id that is not a decimal int
     * throws NumberFormatException on the send thread.
     */
    private String genFormattedInfo() {
        int hicid = Integer.valueOf(apHid) ^ 0xaabbccdd;
        int uid = Integer.valueOf(apUid) ^ 0xaabbccdd;

        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);

        String info = "smarthic:" + hic_info + uid_info;
        return info;
    }

    /**
     * Runs on the Timer's own thread. It flags the timeout so that a later success is ignored,
     * stops the send loop and reports state 2.
     */
    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            isTimedOut = true;
            run = false;
            sendConfigStateBack(2);
        }
    }
}
