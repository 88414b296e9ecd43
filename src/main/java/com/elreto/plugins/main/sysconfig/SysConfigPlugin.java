/*
 * Broadcasts the masked ids over UDP without an ESPTouch phase. "smartConfig" splits the id
 * argument, starts receiving and starts a thread that broadcasts once a second. mHandler reports 0
 * for each "success", "shutdown" or "addok" event unless the run was cancelled. No timer is set,
 * so broadcasting continues until "stopSmartConfig" calls stopSysConfig.
 */
package com.elreto.plugins.main.sysconfig;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.util.LightUpScreenUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SysConfigPlugin extends CordovaPlugin {

    private CallbackContext mSysConfigCallbackContext;

    private UDPConnect mUDPConnect;

    /**
     * Static, so they are shared across instances. They are written by execute and read by
     * genFormattedInfo on the send thread.
     */
    private static String apUid, apHid;

    public static boolean run;

    private boolean isCanceled;

    private volatile Thread mSendThread;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        LightUpScreenUtil.init(cordova.getActivity());

        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.SYSCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(0);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean status = false;
        this.mSysConfigCallbackContext = callbackContext;
        if (action.equals("smartConfig")) {
            run = true;
            isCanceled = false;
            // The split matches SmartConfigPlugin: for example, "12-x-34" gives uid "12" and hid
            // "34". A string with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] param = args.getString(0).split("-");
            apUid = param[0];
            apHid = param[2];

            launchUDPTask();

            status = true;

        } else if (action.equals("stopSmartConfig")) {
            stopSysConfig();
            status = true;
        }

        return status;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String event = (String)msg.obj;
            if (event.equals("success") || event.equals("shutdown") || event.equals("addok")) {
                // A success event does not stop the sender here, so each matching event reports 0
                // again until a stop sets isCanceled.
                if (!isCanceled) {
                    sendConfigStateBack(0);
                }
            }
        }
    };

    private void stopSysConfig() {
        // isCanceled is set first, so events handled during or after the stop are not reported.
        isCanceled = true;
        run = false;
        mSendThread = null;

        mUDPConnect.stopUDPEvent();
    }

    private void sendConfigStateBack(int configState) {
        if (mSysConfigCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, configState);
            result.setKeepCallback(true);
            mSysConfigCallbackContext.sendPluginResult(result);
        }
    }

    private void launchUDPTask() {

        mUDPConnect.recvData();

        // Making the new thread the current sender retires any loop left from an earlier run.
        mSendThread = new Thread(mSendData);
        mSendThread.start();
    }

    private Runnable mSendData = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop ends when run is cleared, or a stop or a newer run takes mSendThread from
                // it. Since run is static, the flag is shared by all instances of this class.
                while (run && mSendThread == Thread.currentThread()) {
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    // Broadcast payload: "smarthic:" followed by the XOR-masked hid and uid as hex
    private String genFormattedInfo() {
        // Each id is parsed as a decimal int and XORed with the mask. For example, uid "0" gives
        // "aabbccdd". A non-numeric id throws NumberFormatException on the send thread.
        int hicid = Integer.valueOf(apHid)^0xaabbccdd;
        int uid = Integer.valueOf(apUid)^0xaabbccdd;
        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);
        String finalInfo = "smarthic:"+hic_info+uid_info;
        return finalInfo;
    }
}
