/*
 * Provisions a device in two phases and reports the outcome through a kept callback. "smartConfig"
 * reads the ssid, the password and a dash-separated id string, then runs an ESPTouch task in an
 * AsyncTask. When that task reports a device, the listener calls launchUDPTask. That starts
 * receiving, arms a timer for the time still left, and starts a thread that broadcasts the masked
 * ids once a second. A "success", "shutdown" or "addok" event in mHandler stops the run and
 * reports 0, while the timer reports 2. The field process records the phase, so stopSmartConfig
 * knows what to tear down.
 */
package com.elreto.plugins.main.smartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.util.LightUpScreenUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SmartConfigPlugin extends CordovaPlugin {
    private CallbackContext mSmartConfigCallbackContext;
    private Context mContext;
    private EspWifiAdminSimple mWifiAdmin;

    private final Object mLock = new Object();
    private IEsptouchTask mEsptouchTask;

    private UDPConnect mUDPConnect;

    /**
     * "smartConfig" while ESPTouch runs, "udpBroadcast" once the UDP phase starts, and null before
     * any run. The constant-first equals calls accept null.
     */
    private String process;
    /**
     * End minus start is the time ESPTouch took. launchUDPTask takes it off both UDP deadlines, so
     * the whole run shares one time budget.
     */
    private long mStartSmartConfigTime;
    private long mEndSmartConfigTime;
    private boolean isCanceled, isTimedOut;

    /**
     * Static, so they are shared across instances. They are written by execute and read by
     * genFormattedInfo on the send thread.
     */
    private static String apUid, apHid;

    public static volatile boolean run;

    /**
     * Identifies the only thread allowed to keep broadcasting. Setting it to null or to a new
     * thread ends an older loop at its next check.
     */
    private volatile Thread mSendThread;

    private Timer opsTimeoutTimer;

    private TimerTask opsTimeoutTask;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        LightUpScreenUtil.init(cordova.getActivity());

        mContext = cordova.getActivity();
        mWifiAdmin = new EspWifiAdminSimple(mContext);

        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.SMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean status = false;
        this.mSmartConfigCallbackContext = callbackContext;

        if (action.equals("smartConfig")) {
            // A run still going is ended first, so its timer and sender do not outlive it.
            stopSmartConfig();
            run = true;
            isCanceled = isTimedOut = false;
            process = "smartConfig";
            mStartSmartConfigTime = mEndSmartConfigTime = System.currentTimeMillis();

            String ssid = args.getString(0);
            String password = args.getString(1);
            // The third argument splits on "-" into uid (first part) and hid (third part), and the
            // second part is ignored. For example, "12-x-34" gives uid "12" and hid "34". A string
            // with fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] param = args.getString(2).split("-");
            apUid = param[0];
            apHid = param[2];
            String bssid = mWifiAdmin.getWifiConnectedBssid();

            // doInBackground reads only the first three parameters, in the order ssid, bssid,
            // password.
            new EsptouchAsyncTask().execute(ssid, bssid, password, apUid, apHid);

            status = true;

        } else if (action.equals("stopSmartConfig")) {
            stopSmartConfig();
            status = true;
        }

        return status;
    }

    private IEsptouchListener mIEsptouchListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            // Recording the time of the first result fixes how much of the time budget remains for
            // launchUDPTask.
            mEndSmartConfigTime = System.currentTimeMillis();

            launchUDPTask();
        }
    };

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        EsptouchAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            // Asks executeForResults for a single device.
            int taskResultCount = 1;
            // The lock covers only building and storing the task, so stopSmartConfig can interrupt
            // it while executeForResults runs outside the lock.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, mContext);
                mEsptouchTask.setPackageBroadcast(true);
                mEsptouchTask.setEsptouchListener(mIEsptouchListener);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // Only the first entry decides the outcome: a cancelled or failed result returns
            // without reporting anything.
            IEsptouchResult firstResult = result.get(0);

            if (firstResult.isCancelled()) {
                return;
            }

            if (!firstResult.isSuc()) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            int count = 0;
            int maxDisplayCount = 5;

            for (IEsptouchResult resultInList : result) {
                sb.append("Esptouch success, bssid = " + resultInList.getBssid() +
                        ",InetAddress = " + resultInList.getInetAddress().getHostAddress() + "\n");
                count++;
                if (count >= maxDisplayCount) {
                    break;
                }
            }

            if (count < result.size()) {
                sb.append("\nthere's " + (result.size() - count) + " more result(s) without showing\n");
            }

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String event = (String)msg.obj;
            // Only these three events end the run. Any other event string is ignored.
            if (event.equals("success") || event.equals("shutdown") || event.equals("addok")) {
                // stopSmartConfig() marks the run as canceled, so decide before stopping
                boolean reportSuccess = !isCanceled && !isTimedOut && process.equals("udpBroadcast");
                stopSmartConfig();

                if (reportSuccess) {
                    sendConfigStateBack(0);
                }
            }
        }
    };

    private void stopSmartConfig() {
        run = false;
        mSendThread = null;
        isCanceled = true;

        // Teardown follows the phase. During ESPTouch the task is interrupted. During the UDP
        // phase, receiving stops and the timer is cancelled. When process is null, only the flags
        // are cleared.
        if("smartConfig".equals(process)) {
            synchronized (mLock) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }else if("udpBroadcast".equals(process)) {
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }
    }

    private void sendConfigStateBack(int configState) {
        if (mSmartConfigCallbackContext != null) {
            // Within this class, 0 is sent on success (from mHandler) and 2 on timeout (from
            // OpsTimerTask).
            PluginResult result = new PluginResult(PluginResult.Status.OK, configState);
            result.setKeepCallback(true);
            mSmartConfigCallbackContext.sendPluginResult(result);
        }
    }

    private void launchUDPTask() {
        process = "udpBroadcast";
        // For example, if ESPTouch took 20000 ms, the receive timeout becomes RECV_TIMEOUT minus
        // 20000, and the timer below is cut by the same amount from SMART_CFG_TIMEOUT.
        mUDPConnect.setTimeout((int)(SmartConfigConstant.RECV_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime)));
        mUDPConnect.recvData();

        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.SMART_CFG_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime));

        // A new thread is created for each run. Assigning it to mSendThread before start makes it
        // the current sender, so its loop condition holds.
        mSendThread = new Thread(mSendData);
        mSendThread.start();
    }

    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            // Setting the flag first means a success event handled after the timeout will not also
            // report 0.
            isTimedOut = true;
            stopSmartConfig();
            sendConfigStateBack(2);
        }
    }

    private Runnable mSendData = new Runnable() {
        @Override
        public void run() {
            try {
                // The flag and mSendThread are checked once per second, so one more send can follow
                // a stop. A stop or a newer run takes mSendThread from this loop.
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
        // Each id is parsed as a decimal int and XORed with the mask. For example, hid "0" gives
        // 0xaabbccdd, formatted as "aabbccdd". %08x always yields eight hex digits, even for
        // negative results. A non-numeric id throws NumberFormatException on the send thread.
        int hicid = Integer.valueOf(apHid)^0xaabbccdd;
        int uid = Integer.valueOf(apUid)^0xaabbccdd;
        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);
        String finalInfo = "smarthic:"+hic_info+uid_info;
        return finalInfo;
    }
}
