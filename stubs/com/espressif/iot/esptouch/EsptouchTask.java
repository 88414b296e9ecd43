// Stand-in for Espressif's ESPTouch library (com.espressif.iot.esptouch.EsptouchTask), which no
// registry serves. Instead of coding the Wi-Fi data into packet lengths it sends one plain datagram,
// "esptouch:" ssid "\n" password "\n" router bssid, to the ESPTouch target (setting
// esptouch.target.addr) port TARGET_PORT once a second, and waits up to WAIT_MS (under
// SmartConfigConstant.SMART_CFG_TIMEOUT) for devices answering their bssid on LISTEN_PORT.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    public static final String TARGET_ADDR = System.getProperty("esptouch.target.addr", "255.255.255.255");
    public static final int TARGET_PORT = 7001;
    public static final int LISTEN_PORT = 18266;
    public static final int WAIT_MS = 45000;
    public static final String PREFIX = "esptouch:";

    private final byte[] mData;
    private boolean mBroadcast;
    private IEsptouchListener mListener;
    private DatagramSocket mSocket;
    private boolean mInterrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        mData = (PREFIX + apSsid + "\n" + apPassword + "\n" + apBssid).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        mBroadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + WAIT_MS;
        try (DatagramSocket socket = new DatagramSocket(null)) {
            synchronized (this) {
                if (mInterrupted) {
                    return Collections.singletonList(new Result(false, true, null, null));
                }
                mSocket = socket;
            }
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(LISTEN_PORT));
            socket.setBroadcast(mBroadcast);
            socket.setSoTimeout(1000);
            InetAddress target = InetAddress.getByName(TARGET_ADDR);
            byte[] buf = new byte[64];
            // With expectTaskResultCount 0 or less this loop never runs, so nothing is sent and
            // one failed result comes back; ESPTouch instead treats such a count as no limit.
            while (results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(mData, mData.length, target, TARGET_PORT));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String bssid = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).trim();
                Result r = new Result(true, false, bssid, p.getAddress());
                results.add(r);
                if (mListener != null) {
                    mListener.onEsptouchResultAdded(r);
                }
            }
        } catch (IOException e) {
            // closed by interrupt(), or no network
        }
        synchronized (this) {
            if (mInterrupted) {
                return Collections.singletonList(new Result(false, true, null, null));
            }
        }
        if (results.isEmpty()) {
            results.add(new Result(false, false, null, null));
        }
        return results;
    }

    @Override
    public synchronized void interrupt() {
        mInterrupted = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean mSuc, mCancelled;
        private final String mBssid;
        private final InetAddress mAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            mSuc = suc;
            mCancelled = cancelled;
            mBssid = bssid;
            mAddress = address;
        }

        public boolean isSuc() { return mSuc; }
        public String getBssid() { return mBssid; }
        public boolean isCancelled() { return mCancelled; }
        public InetAddress getInetAddress() { return mAddress; }
    }
}
