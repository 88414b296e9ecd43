// Stand-in for the iCare P2P SDK's manager. It talks to the simulated camera registered under the
// device id in standin.SimCamera: connect reports 1 then 2 (0 when the device is unknown, or, for
// P2P type 0, when the password is wrong); commands change the camera and its answers come back by
// onCmdIn: login (16) checks the password (reply int 0 ok / -1) and then the camera pushes its
// settings (33033, 33029, 33025, 33041); start live (1) answers 2 {stream, width, height, audio};
// 3 / 767 stop live, 4 / 5 audio on / off, 6 / 7 talk on / off, 880 video mode. Payloads are
// little-endian ints; the login payload is [length][password bytes]; start live has the stream at
// offset 0. Events are delivered in order on one thread to the IpCamInterFace set at that time;
// with none set they wait for the next one (onCmdOut is dropped then).
package com.freeman.ipcam.lib.control;

import android.content.Context;

import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.SimCamera;

public class IpCamManager {
    private static final int IO_LOGIN = 16, IO_LIVE_START = 1, IO_LIVE_RESP = 2, IO_LIVE_STOP = 3,
            IO_AUDIO_START = 4, IO_AUDIO_STOP = 5, IO_TALK_START = 6, IO_TALK_STOP = 7,
            IO_AV_STOP = 767, IO_VIDEO_MODE = 880;
    private static IpCamManager sInstance;

    private final Map<String, Base_P2P_Api> mApis = new ConcurrentHashMap<String, Base_P2P_Api>();
    private final Map<String, Thread> mReaders = new ConcurrentHashMap<String, Thread>();
    private final Map<String, FileOutputStream> mRecords = new ConcurrentHashMap<String, FileOutputStream>();
    private final Map<String, RealLiveInfoInterface> mLiveInfo = new ConcurrentHashMap<String, RealLiveInfoInterface>();
    private final Map<String, Boolean> mLoggedIn = new ConcurrentHashMap<String, Boolean>();
    private ExecutorService mEvents = Executors.newSingleThreadExecutor();
    private volatile IpCamInterFace mInterFace;
    /** Events waiting for an interface (used on the events thread only). */
    private final List<Event> mKept = new ArrayList<Event>();

    public static synchronized IpCamManager getInstance() {
        if (sInstance == null) sInstance = new IpCamManager();
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public void setIpCamInterFace(IpCamInterFace interFace) {
        mInterFace = interFace;
        if (interFace != null) post(null, false);
    }

    private interface Event {
        void deliver(IpCamInterFace to);
    }

    /** Delivers e (after any kept earlier) on the events thread; with no interface set, e is kept
     *  for the next one when keep, else dropped. */
    private void post(final Event e, final boolean keep) {
        mEvents.execute(new Runnable() {
            @Override
            public void run() {
                IpCamInterFace to = mInterFace;
                if (e != null && (keep || to != null)) mKept.add(e);
                if (to == null) return;
                while (!mKept.isEmpty()) mKept.remove(0).deliver(to);
            }
        });
    }

    private void postConnect(final String did, final int state) {
        post(to -> to.onConnect(new P2p_Action_Response(did, state, null)), true);
    }

    private void postCmdIn(final String did, final int type, final byte[] data) {
        post(to -> to.onCmdIn(new P2p_Action_Response(did, 2, new Ret_Cmd(type, data))), true);
    }

    public void initP2PApi(String uid) {
        if (!mApis.containsKey(uid)) mApis.put(uid, new Base_P2P_Api());
    }

    public Base_P2P_Api getP2pApi(String uid) {
        initP2PApi(uid);
        return mApis.get(uid);
    }

    /** The device's P2P type, -1 when it is unknown. */
    public int getP2PTypeByID(String uid) {
        SimCamera sim = SimCamera.get(uid);
        return sim == null ? -1 : sim.p2pType;
    }

    public void connect(final String uid, final String password) {
        mLoggedIn.remove(uid);
        postConnect(uid, 1);
        final SimCamera sim = SimCamera.get(uid);
        if (sim == null || (sim.p2pType == 0 && !sim.password.equals(password))) {
            postConnect(uid, 0);
            return;
        }
        sim.online = true;
        postConnect(uid, 2);
    }

    public void sendCmd(CMD_Head cmd) {
        final SimCamera sim = SimCamera.get(cmd.did);
        if (sim == null || !sim.online) return;
        sim.received.add(new SimCamera.Cmd(cmd.ioCtrlType, cmd.data));
        post(to -> to.onCmdOut(new P2p_Action_Response(cmd.did, 2, new Ret_Cmd(cmd.ioCtrlType, cmd.data))), false);
        byte[] d = cmd.data;
        switch (cmd.ioCtrlType) {
            case IO_LOGIN: {
                int n = d.length >= 4 ? Math.min(le(d, 0), d.length - 4) : -1;
                boolean ok = n >= 0 && sim.password.equals(new String(d, 4, n));
                mLoggedIn.put(cmd.did, ok);
                postCmdIn(cmd.did, IO_LOGIN, ints(ok ? 0 : -1));
                if (ok) {
                    postCmdIn(cmd.did, 33033, ints(sim.color));
                    postCmdIn(cmd.did, 33029, ints(sim.storeTime));
                    postCmdIn(cmd.did, 33025, ints(sim.leds));
                    postCmdIn(cmd.did, 33041, ints(sim.power, sim.ledTemp));
                }
                break;
            }
            case IO_LIVE_START:
                if (sim.p2pType == 1 && !Boolean.TRUE.equals(mLoggedIn.get(cmd.did))) break;
                sim.stream = le(d, 0);
                sim.live = true;
                // audio type 82: G.711 A-law
                postCmdIn(cmd.did, IO_LIVE_RESP, ints(sim.stream, sim.width, sim.height, 82));
                break;
            case IO_LIVE_STOP:
            case IO_AV_STOP:
                sim.live = false;
                break;
            case IO_AUDIO_START:
                sim.listening = true;
                break;
            case IO_AUDIO_STOP:
                sim.listening = false;
                break;
            case IO_TALK_START:
                sim.talking = true;
                break;
            case IO_TALK_STOP:
                sim.talking = false;
                break;
            case IO_VIDEO_MODE:
                sim.videoMode = d[4];
                break;
        }
    }

    private static int le(byte[] d, int off) {
        return (d[off] & 0xff) | (d[off + 1] & 0xff) << 8 | (d[off + 2] & 0xff) << 16 | (d[off + 3] & 0xff) << 24;
    }

    private static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) {
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v[i] >> (8 * k));
        }
        return b;
    }

    public void listen(String uid, boolean on) {
        SimCamera sim = SimCamera.get(uid);
        if (sim != null) sim.listening = on;
    }

    public void speak(String uid, boolean on) {
        SimCamera sim = SimCamera.get(uid);
        if (sim != null) sim.talking = on;
    }

    /** 1 up, 2 down, 3 left, 6 right. */
    public void controlPTZ(String uid, int cmd) {
        SimCamera sim = SimCamera.get(uid);
        if (sim == null || !sim.online) return;
        switch (cmd) {
            case 1: sim.tilt++; break;
            case 2: sim.tilt--; break;
            case 3: sim.pan--; break;
            case 6: sim.pan++; break;
        }
    }

    public void setCamFpsBps(String uid, int fps, int bps, int quality, int timeZone, int stream) {
        SimCamera sim = SimCamera.get(uid);
        if (sim == null) return;
        sim.color[4] = fps;
        sim.color[5] = bps;
    }

    public void setfps(String did, int fps) {
        SimCamera sim = SimCamera.get(did);
        if (sim != null) sim.color[4] = fps;
    }

    public void setRealLiveInfoInterface(String uid, RealLiveInfoInterface info) {
        mLiveInfo.put(uid, info);
    }

    /** The stand-in decodes in Java whatever the mode. */
    public void useHardWayDecode(String uid, int mode) {
    }

    /** Starts or stops reading the device's video: frames go to the view set on its API while the
     *  device is online and (P2P type 1) live; statistics go to its RealLiveInfoInterface each second. */
    public void readVideo(final String uid, boolean on, byte a, byte b) {
        Thread old = mReaders.remove(uid);
        if (old != null) old.interrupt();
        final SimCamera sim = SimCamera.get(uid);
        if (!on || sim == null) return;
        final Base_P2P_Api api = getP2pApi(uid);
        Thread t = new Thread("IpCamManager-video-" + uid) {
            @Override
            public void run() {
                long second = System.currentTimeMillis();
                int frames = 0;
                long bytes = 0;
                while (!isInterrupted()) {
                    if (sim.online && (sim.p2pType == 0 || sim.live)) {
                        byte[] f = sim.nextFrame();
                        Base_P2P_Api.FrameChangeInterface sink = api.mFrameSink;
                        if (sink != null) sink.onFrameChange(f, sim.width, sim.height);
                        FileOutputStream rec = mRecords.get(uid);
                        if (rec != null) {
                            try {
                                rec.write(f);
                            } catch (IOException e) {
                                mRecords.remove(uid);
                            }
                        }
                        frames++;
                        bytes += f.length;
                    }
                    if (System.currentTimeMillis() - second >= 1000) {
                        RealLiveInfoInterface info = mLiveInfo.get(uid);
                        if (info != null) info.onUpdateFpsAndOnlines(frames, 1, (int) (bytes * 8 / 1000));
                        second = System.currentTimeMillis();
                        frames = 0;
                        bytes = 0;
                    }
                    try {
                        Thread.sleep(1000 / Math.max(1, sim.color[4]));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        mReaders.put(uid, t);
        t.start();
    }

    /** Writes the device's frames (raw YV12, width x height) to path while recording. */
    public void startRecode(String uid, boolean start, String path, int width, int height) {
        FileOutputStream old = mRecords.remove(uid);
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                // what was written stays
            }
        }
        if (!start) return;
        int res = 0;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            mRecords.put(uid, new FileOutputStream(f));
            res = 1;
        } catch (IOException e) {
            res = 0;
        }
        final int r = res;
        post(to -> to.onInitMp4Res(r), true);
    }

    /** Stops every device's video and recording and forgets them. */
    public void unInitAll() {
        for (String uid : mApis.keySet()) {
            readVideo(uid, false, (byte) 0, (byte) 0);
            startRecode(uid, false, null, 0, 0);
            SimCamera sim = SimCamera.get(uid);
            if (sim != null) {
                sim.online = false;
                sim.live = false;
            }
        }
        mApis.clear();
        mLoggedIn.clear();
        mLiveInfo.clear();
        mEvents.shutdownNow();
        mEvents = Executors.newSingleThreadExecutor();
        mEvents.execute(mKept::clear);
    }
}
