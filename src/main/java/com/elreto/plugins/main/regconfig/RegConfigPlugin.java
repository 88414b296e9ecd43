/*
 * Asks devices for their registration info over UDP and reports each answer back to the web page.
 * On "requestRegInfo", launchUDPEvent starts receiving, arms a one-shot timer and sends the
 * request to every address in SmartConfigConstant.IP. A reply reaches mHandler, which cancels the
 * timer and reports the sender's ip (with a port) and ssid as JSON. If the timer fires first,
 * OpsTimerTask reports "timeout" instead. Both report through the callback saved by the latest
 * execute call.
 */
package com.elreto.plugins.main.regconfig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;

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

public class RegConfigPlugin extends CordovaPlugin {
    private CallbackContext mCallbackContext;

    private UDPConnect mUDPConnect;

    /**
     * Static, so it is shared across instances. It is set true for each request and false on
     * timeout, but nothing in this class reads it.
     */
    public static boolean run = true;

    private Timer opsTimeoutTimer;

    private TimerTask opsTimeoutTask;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.REGCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.REG_UDPSendPort, SmartConfigConstant.REG_UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.REG_RECV_TIMEOUT);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Saved so that the handler and the timer, which fire later on other threads, report to
        // the most recent caller.
        this.mCallbackContext = callbackContext;
        boolean status = true;
        if (action.equals("requestRegInfo")) {
            run = true;
            launchUDPEvent(SmartConfigConstant.IP, "requestRegInfo", SmartConfigConstant.REG_CFG_TIMEOUT);
        }else {
            // Returning false tells Cordova the action is not handled here.
            status = false;
        }
        return status;
    }

    private void launchUDPEvent(String ip[], String message, int timeout) {
        // Receiving is set up before any request is sent.
        mUDPConnect.recvData();

        // Timer.cancel drops the earlier request's pending task, so only the newest deadline can
        // report "timeout".
        if (opsTimeoutTimer != null) {
            opsTimeoutTimer.cancel();
        }
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        // The delay is in milliseconds, as Timer.schedule takes it.
        opsTimeoutTimer.schedule(opsTimeoutTask, timeout);

        for (int i = 0; i < ip.length; i++ ){
            mUDPConnect.sendData(ip[i], message);
        }

    }

    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            run = false;
            sendConfigStateBack("timeout");
        }
    }

    private void sendConfigStateBack(String state) {
        if (mCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, state);
            // Keeping the callback lets the same JavaScript callback take further results, such as
            // a reply that comes after "timeout".
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cancelling here stops the pending "timeout" once a reply has been handled.
            opsTimeoutTimer.cancel();

            Bundle bundle = msg.getData();
            String ip = bundle.getString("ip");
            String ssid = bundle.getString("ssid");

            JSONObject obj = new JSONObject();
            try {
                // The port added depends on who replied: LOCAL_ADDR gets ":80", and any other
                // address gets ":2890".
                if (ip.equals(SmartConfigConstant.LOCAL_ADDR)) {
                    obj.put("ip", ip+":80");
                }else {
                    obj.put("ip", ip+":2890");
                }
                obj.put("ssid", ssid);
                sendConfigStateBack(obj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


}
