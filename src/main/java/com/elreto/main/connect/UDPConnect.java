/*
 * Wraps two UDP sockets: a sender created on first use with broadcast enabled, and a receiver
 * bound on demand and served by one background thread. init must set the ports before anything is
 * sent or received. recvData binds the receive port and starts RecvRunnable, or only pushes the
 * deadline out if a receiver is already running. The runnable checks the deadline under the
 * instance lock, limits each blocking receive to the time left, and forwards every datagram to the
 * Handler through obtainMessage. stopUDPEvent closes both sockets, which ends the receive thread
 * through its exception path.
 */
package com.elreto.main.connect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.constant.SmartConfigConstant.SmartConfigType;
import com.elreto.main.log.SmartLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 配网时与设备的 UDP 通讯：sendData 发一个数据报到 ip:sendPort（可广播），
 * recvData 在线程里监听 recvPort，把设备回复交给 Handler：
 * REGCFG 的 Bundle 带 "ip"（发送方地址）和 "ssid"（回复内容），其它方式 msg.obj 为回复文本。
 */
public class UDPConnect {
    private static final String TAG = "UDPConnect";

    private final SmartConfigType mType;
    private final Handler mHandler;
    private int mSendPort;
    private int mRecvPort;
    /**
     * Volatile because setTimeout is not synchronized and may run on another thread than the
     * receiver.
     */
    private volatile int mTimeout;
    /* 本次接收的截止时间；再次 recvData 时顺延 */
    private long mRecvUntil;

    private DatagramSocket mSendSocket;
    private DatagramSocket mRecvSocket;

    public UDPConnect(SmartConfigType type, Handler handler) {
        mType = type;
        mHandler = handler;
    }

    public void init(int sendPort, int recvPort) {
        mSendPort = sendPort;
        mRecvPort = recvPort;
    }

    /* 接收超时（毫秒），0 表示一直等；超时后安静地结束接收 */
    public void setTimeout(int millis) {
        mTimeout = millis;
    }

    /* 立即返回；已在接收时不再重复绑定端口，只把超时重新计起 */
    public synchronized void recvData() {
        // The deadline is recomputed on every call. For example, a 5000 ms timeout set at time 0
        // gives 5000; a second call at 3000 moves it to 8000, and the running thread picks this up
        // once its current receive times out.
        mRecvUntil = System.currentTimeMillis() + mTimeout;
        if (mRecvSocket != null && !mRecvSocket.isClosed()) {
            return;
        }
        try {
            // Created unbound so that SO_REUSEADDR can be set before bind, which the option
            // requires.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(mRecvPort));
            mRecvSocket = socket;
            // One thread per bound socket; the thread clears mRecvSocket only while it still
            // refers to that thread's own socket.
            new Thread(new RecvRunnable(socket), TAG).start();
        } catch (SocketException e) {
            SmartLog.loge(TAG, "bind " + mRecvPort + " failed: " + e.getMessage());
        }
    }

    public synchronized void sendData(String ip, String message) {
        try {
            // The sender is created on first use and again after stopUDPEvent; broadcast is
            // enabled so that a broadcast address is accepted.
            if (mSendSocket == null || mSendSocket.isClosed()) {
                mSendSocket = new DatagramSocket();
                mSendSocket.setBroadcast(true);
            }
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            // A host that can't be resolved throws UnknownHostException, which is an IOException,
            // so it is only logged like a send failure.
            mSendSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), mSendPort));
        } catch (IOException e) {
            SmartLog.loge(TAG, "send to " + ip + " failed: " + e.getMessage());
        }
    }

    public synchronized void stopUDPEvent() {
        if (mRecvSocket != null) {
            // Closing unblocks a pending receive with a SocketException, which ends RecvRunnable
            // through its catch and finally.
            mRecvSocket.close();
            mRecvSocket = null;
        }
        if (mSendSocket != null) {
            mSendSocket.close();
            mSendSocket = null;
        }
    }

    private class RecvRunnable implements Runnable {
        private final DatagramSocket mSocket;

        RecvRunnable(DatagramSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            // Datagrams longer than 1024 bytes are cut to the buffer size. The buffer is reused
            // because each reply is copied into a String before the next receive.
            byte[] buf = new byte[1024];
            try {
                while (!mSocket.isClosed()) {
                    synchronized (UDPConnect.this) {
                        long left = mRecvUntil - System.currentTimeMillis();
                        // With a timeout of 0 the deadline is ignored and receive blocks without
                        // limit.
                        if (mTimeout != 0 && left <= 0) {
                            // 在锁内关闭，之后的 recvData 会重新绑定
                            SmartLog.logi(TAG, "receive timeout");
                            mSocket.close();
                            if (mRecvSocket == mSocket) {
                                mRecvSocket = null;
                            }
                            return;
                        }
                        // Caps the wait at the time left, so a receive returns at the deadline;
                        // left is positive here, so the cast never yields 0, which would mean no
                        // limit.
                        mSocket.setSoTimeout(mTimeout == 0 ? 0 : (int) left);
                    }
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        mSocket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        // Loops back to re-read the deadline, which recvData may have extended
                        // meanwhile.
                        continue;
                    }
                    String text = new String(packet.getData(), packet.getOffset(), packet.getLength(),
                            StandardCharsets.UTF_8).trim();
                    // sendMessage hands the reply to the thread of the Handler's looper.
                    mHandler.sendMessage(obtainMessage(packet.getAddress().getHostAddress(), text));
                }
            } catch (IOException e) {
                SmartLog.logi(TAG, "receive ended: " + e.getMessage());
            } finally {
                // Runs after a timeout, a stop or an error, including the timeout return, where
                // the second close has no effect; the identity check keeps a socket bound by a
                // later recvData from being cleared.
                synchronized (UDPConnect.this) {
                    mSocket.close();
                    if (mRecvSocket == mSocket) {
                        mRecvSocket = null;
                    }
                }
            }
        }
    }

    private Message obtainMessage(String ip, String text) {
        Message msg = mHandler.obtainMessage();
        // REGCFG replies go into the Bundle together with the sender's address; every other type
        // passes only the text in msg.obj.
        if (mType == SmartConfigType.REGCFG) {
            Bundle bundle = new Bundle();
            bundle.putString("ip", ip);
            bundle.putString("ssid", text);
            msg.setData(bundle);
        } else {
            msg.obj = text;
        }
        return msg;
    }
}
