/*
 * Sends Wi-Fi credentials to a camera over two channels at once and reports the outcome to the web
 * side. A smartConfig call stops any earlier run, then broadcasts a string built from the UID and
 * HID over UDP every second, plays an audio clip encoding the SSID and password, listens on a UDP
 * socket for the camera's reply, and starts a one-second timer that tears the audio and receive
 * side down on success, cancel or timeout. The Cordova thread, two timers, the handler and three
 * worker threads end each other's loops through shared boolean flags. Results go to the latest
 * callback: 0 when the UDP side reports success, 2 on timeout.
 */
package com.elreto.plugins.main.icaresmartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.icare.echo.EchoCancel;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.util.LightUpScreenUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ICareSmartConfigPlugin extends CordovaPlugin {

    /**
     * Public and static, so one flag is shared by every instance; true keeps the mSendData loop
     * going, and stopSmartConfig or OpsTimerTask clears it.
     */
    public static boolean run = false;

    private boolean isconfig = false;
    private boolean isconfigok = false;
    private boolean isstop = false;
    private DatagramSocket receiver = null;

    private Timer mConfigTimer;
    private TimerTask mConfigTimerTask;
    private int mConfigTime = 0;
    private AudioTrack mAudioTrack;

    private Context mContext;
    private UDPConnect mUDPConnect;
    /**
     * Replaced on every execute call, including stopSmartConfig, so later results go to whichever
     * callback came last.
     */
    private CallbackContext mICareCameraConfigCallbackContext;

    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;
    private boolean isCanceled, isTimedOut;
    private String process;
    private volatile Thread mSendThread, mPlayThread;

    private static String apUid;
    private static String apHid;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // 屏幕常亮
        LightUpScreenUtil.init(cordova.getActivity());

        mContext = cordova.getActivity();
        // 初始化UDP
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.ICARESMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.ICARE_RECV_TIMEOUT);
    }

    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mICareCameraConfigCallbackContext = callbackContext;

        if (action.equals("smartConfig")) {
            // 先结束仍在进行的配网
            stopSmartConfig();

            // 初始化参数
            run = true;

            isCanceled = false;
            isTimedOut = false;
            process = "smartConfig";

            final String ssid = args.getString(0);
            final String password = args.getString(1);
            // The third argument must split on '-' into at least three parts: for "123-x-456" the
            // UID is 123 and the HID 456, and the middle part is not used.
            final String[] infoSplit = args.getString(2).split("-");

            // 保存UID, HID信息
            apUid = infoSplit[0];
            apHid = infoSplit[2];

            // UDP发送数据
            launchUDPTask();

            // 语音配网开始
            isstop = false;

            // Built once and reused by later runs: 16 kHz mono 16-bit PCM with a 640-byte buffer,
            // i.e. 320 samples or 20 ms. Speaker routing and maximum music volume are set only on
            // this first creation.
            if (mAudioTrack == null) {
                //定义一个播放器
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,640, AudioTrack.MODE_STREAM);
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                    EchoCancel.setplayertospeaker(mContext);

                    AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                }
            }

            // The payload is "S", the SSID, a newline and the password; if the encoder returns
            // null, no audio plays and no receive thread starts, but the UDP broadcast and config
            // timer still run.
            final String ssid_pwd = "S" + ssid + "\n" + password;
            final byte[] audiodata = EchoCancel.voiceEncode(ssid_pwd, ssid_pwd.length());
            if (audiodata != null) {
                isconfig = true;
                // 监听配网回执
                new Thread(new Runnable() {
                    public void run() {
                        while (isconfig) {
                            try {
                                if (receiver == null) {
                                    receiver = new DatagramSocket(SmartConfigConstant.ICareCameraRecvPort, InetAddress.getByName(SmartConfigConstant.BROADCAST_ADDR));
                                    receiver.setReuseAddress(true);
                                }
                                // A reply is read as 41 bytes; bytes 0 to 10 and 30 to 40 must
                                // both trim to "iotcare_lan", case ignored. Any exception,
                                // including the one receive throws when resetConfigEnv closes the
                                // socket, is printed and the loop rechecks isconfig.
                                DatagramPacket inPacket = new DatagramPacket(new byte[100], 41);
                                receiver.receive(inPacket);
                                byte[] respdata = inPacket.getData();

                                if (respdata.length > 0) {
                                    String startflag = new String(Arrays.copyOfRange(respdata, 0, 11)).trim();
                                    String hidflag = new String(Arrays.copyOfRange(respdata, 12, 29)).trim();
                                    String endflag = new String(Arrays.copyOfRange(respdata, 30, 41)).trim();

                                    if (startflag.equalsIgnoreCase("iotcare_lan") && endflag.equalsIgnoreCase("iotcare_lan")) {
                                        isconfigok = true;
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Thread error: " + e);
                            }
                        }
                    }
                }).start();

                mPlayThread = new Thread(new Runnable() {
                    public void run() {
                        // The clip plays up to 9 times, with 2 s between plays. isstop and
                        // mPlayThread are read only between plays, so a stop or a newer run lets
                        // the current play finish.
                        for (int i = 0; i < 9; i++) {
                            if (isstop || mPlayThread != Thread.currentThread()) {
                                break;
                            }

                            int playcnt = 0;
                            int playsize = audiodata.length;

                            // Writes the clip in 640-byte chunks, the track's buffer size; a
                            // 1500-byte clip goes out as 640, 640 and 220.
                            while (playsize > 0) {
                                if (playsize >= 640) {
                                    mAudioTrack.write(audiodata, playcnt, 640);
                                    playcnt += 640;
                                    playsize -= 640;
                                } else {
                                    mAudioTrack.write(audiodata, playcnt, playsize);
                                    playsize = 0;
                                }
                            }

                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                mPlayThread.start();
            }

            // 启动配网回执时间超时Timer
            isconfigok = false;
            mConfigTime = 0;
            launchConfigTimer();
        } else if (action.equals("stopSmartConfig")) {
            stopSmartConfig();
        } else {
            return false;
        }

        return true;
    }

    private void launchConfigTimer(){
        mConfigTimer = new Timer();
        mConfigTimerTask = new ConfigTimerTask();
        // Ticks every second, starting now, until cancel, success or ICARE_SMART_CFG_TIMEOUT tears
        // it down.
        mConfigTimer.schedule(mConfigTimerTask, 0, 1000);
    }

    protected class ConfigTimerTask extends TimerTask{
        public void run(){
            if (isCanceled) {
                // 取消配网
                resetConfigEnv();
            } else {
                if (isconfigok) {
                    // 配网成功
                    resetConfigEnv();
                }else{
                    // mConfigTime counts ticks, the first at time 0, so with a 3000 ms limit ticks
                    // at 0, 1 and 2 s give counts 1, 2 and 3, and the third tick ends the run.
                    mConfigTime++;
                    if (mConfigTime * 1000 >= SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT) {
                        // 配网超时
                        resetConfigEnv();
                    }
                }
            }
        }
    }

    /**
     * Ends the audio and receive side only: it stops the receive loop, the timer and the play
     * loop, and closing the socket unblocks a pending receive. The UDP broadcast and OpsTimerTask
     * are not touched.
     */
    private void resetConfigEnv(){
        // 配网结束
        isconfig = false;

        // 取消超时中断
        if (mConfigTimer != null) {
            mConfigTimer.cancel();
            mConfigTimerTask.cancel();
        }

        // 停止发送语音包
        isstop = true;

        // 关闭Socket
        if (receiver != null) {
            receiver.close();
            receiver = null;
        }
    }

    private void stopSmartConfig() {
        // 取消配网
        isCanceled = true;

        // launchUDPTask sets process to "udpBroadcast" during every smartConfig, so this branch is
        // taken after any started run; before the first run process is null and only
        // resetConfigEnv runs, whose null checks cover the missing timer and socket.
        if ("smartConfig".equals(process)) {
        } else if ("udpBroadcast".equals(process)) {
            run = false;
            mSendThread = null;
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }

        resetConfigEnv();
    }

    private void sendConfigStateBack(int state) {
        if (mICareCameraConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            // Keeping the callback lets one Cordova callback receive several results over a run.
            pluginResult.setKeepCallback(true);
            mICareCameraConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }

    // ============================Timeout============================
    private class OpsTimerTask extends TimerTask {
        /**
         * Fires once, ICARE_SMART_CFG_TIMEOUT ms after launchUDPTask, unless a success message or
         * stopSmartConfig cancels it first.
         */
        public void run() {
            isTimedOut = true;
            run = false;
            // 通知配网超时
            sendConfigStateBack(2);
        }
    }
    // ===============================================================

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String)msg.obj;
            // UDPConnect posts its status string here; "success" or "addok" cancels the timeout,
            // and 0 is sent only if the run was neither cancelled nor timed out.
            if (info.equals("success") || info.equals("addok")) {
                opsTimeoutTimer.cancel();
                if (!isCanceled && !isTimedOut) {
                    if(process.equals("udpBroadcast")){
                        sendConfigStateBack(0);
                    }
                }
            }
        }
    };

    private void launchUDPTask() {
        process = "udpBroadcast";
        mUDPConnect.recvData();
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT);

        // 新建广播包发送数据线程
        mSendThread = new Thread(mSendData);
        mSendThread.start();
    }

    private Runnable mSendData = new Runnable() {
        public void run() {
            try {
                // Sends one packet per second until run is cleared, or a stop or a newer run takes
                // mSendThread from it.
                while (run && mSendThread == Thread.currentThread()) {
                    // 保持屏幕常亮
                    LightUpScreenUtil.postponeScreenSleep();

                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private String genFormattedInfo() {
        // Each id is parsed as a decimal int, XORed with the fixed mask and printed as 8
        // zero-padded hex digits; ids of 0 give "smarthic:aabbccddaabbccdd". A non-numeric or
        // out-of-range id throws NumberFormatException.
        int hicid = (Integer.valueOf(apHid) ^ 0xaabbccdd);
        int uid = (Integer.valueOf(apUid) ^ 0xaabbccdd);
        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);
        String info = "smarthic:" + hic_info + uid_info;

        return info;
    }
}
