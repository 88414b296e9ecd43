// Stand-in for the VelreVia camera SDK's camera: talks to the simulated camera registered under its
// uid in standin.SimCamera. connect logs in (session state 4, or 3 then 0 for a wrong user or
// password, 0 for an unknown uid); startLiveShow streams YV12 frames into the monitor's HiGLRender
// and reports play state 0; recording writes the frames to a file (states 3/4); sendIOCtrl answers
// 12549/12550 (display parameters) and 16729/8193 (recordings in a time range) after a 50 ms trip.
// startPlayback plays a recording (state 0, positions by callbackPlayUTC, state 1 at its end).
// Callbacks come from worker threads, as from the SDK's.
package com.velrevia.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SimCamera;

public class HiCamera {
    public static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CAMERA_CONNECTION_STATE_LOGIN = 4;
    /** How long connecting and logging in takes. */
    private static final long CONNECT_MS = 200;
    /** How long an IO-control command takes to reach the camera (its reply follows at once). */
    private static final long IO_MS = 50;
    /** Recordings per playback-list packet. */
    private static final int FILES_PER_PACKET = 10;

    private final String mUid;
    private final String mUsername;
    private final String mPassword;
    private final CopyOnWriteArrayList<ICameraIOSessionCallback> mIOListeners = new CopyOnWriteArrayList<ICameraIOSessionCallback>();
    private final CopyOnWriteArrayList<ICameraPlayStateCallback> mPlayListeners = new CopyOnWriteArrayList<ICameraPlayStateCallback>();
    private volatile int mState = CAMERA_CONNECTION_STATE_DISCONNECTED;
    private volatile HiGLMonitor mMonitor;
    private Thread mLive;
    private Thread mPlayback;
    private FileOutputStream mRecord;
    private final List<Runnable> mPending = new ArrayList<Runnable>();

    public HiCamera(Context context, String uid, String username, String password) {
        mUid = uid;
        mUsername = username;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    public int getConnectState() {
        return mState;
    }

    public void registerIOSessionListener(ICameraIOSessionCallback listener) {
        mIOListeners.addIfAbsent(listener);
    }

    public void unregisterIOSessionListener(ICameraIOSessionCallback listener) {
        mIOListeners.remove(listener);
    }

    public void registerPlayStateListener(ICameraPlayStateCallback listener) {
        mPlayListeners.addIfAbsent(listener);
    }

    public void unregisterPlayStateListener(ICameraPlayStateCallback listener) {
        mPlayListeners.remove(listener);
    }

    private SimCamera sim() {
        return SimCamera.get(mUid);
    }

    private void session(int state) {
        mState = state;
        for (ICameraIOSessionCallback l : mIOListeners) l.receiveSessionState(this, state);
    }

    private void play(int state, int w, int h) {
        for (ICameraPlayStateCallback l : mPlayListeners) l.callbackState(this, state, w, h);
    }

    private void reply(int type, byte[] data, int status) {
        for (ICameraIOSessionCallback l : mIOListeners) l.receiveIOCtrlData(this, type, data, status);
    }

    private static void async(Runnable r) {
        Thread t = new Thread(r, "HiCamera");
        t.setDaemon(true);
        t.start();
    }

    public void connect() {
        mState = 1;
        async(new Runnable() {
            @Override
            public void run() {
                session(1);
                try {
                    Thread.sleep(CONNECT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                SimCamera sim = sim();
                if (sim == null) {
                    session(CAMERA_CONNECTION_STATE_DISCONNECTED);
                } else if (!sim.user.equals(mUsername) || !sim.password.equals(mPassword)) {
                    session(3);
                    session(CAMERA_CONNECTION_STATE_DISCONNECTED);
                } else {
                    sim.online = true;
                    session(2);
                    session(CAMERA_CONNECTION_STATE_LOGIN);
                }
                // requests made while connecting go out now, or are dropped
                List<Runnable> pending;
                synchronized (mPending) {
                    pending = new ArrayList<Runnable>(mPending);
                    mPending.clear();
                }
                if (mState == CAMERA_CONNECTION_STATE_LOGIN) {
                    for (Runnable r : pending) r.run();
                }
            }
        });
    }

    public void setLiveShowMonitor(HiGLMonitor monitor) {
        mMonitor = monitor;
    }

    /** Streams the camera's frames to the monitor; quality 0 main stream, 1 sub stream. */
    public synchronized void startLiveShow(int quality, HiGLMonitor monitor) {
        final SimCamera sim = sim();
        if (sim == null || mState != CAMERA_CONNECTION_STATE_LOGIN || mLive != null) return;
        mMonitor = monitor;
        sim.stream = quality;
        sim.live = true;
        final boolean[] first = {true};
        mLive = sim.stream(new SimCamera.FrameSink() {
            @Override
            public void onFrame(byte[] yv12, int w, int h) {
                HiGLMonitor m = mMonitor;
                if (m != null) m.pushFrame(yv12, w, h);
                record(yv12);
                if (first[0]) {
                    first[0] = false;
                    play(0, w, h);
                }
            }
        });
    }

    public synchronized void stopLiveShow() {
        if (mLive == null) return;
        mLive.interrupt();
        mLive = null;
        stopRecording();
        SimCamera sim = sim();
        sim.live = false;
        play(1, sim.width, sim.height);
    }

    public void startListening() {
        SimCamera sim = sim();
        if (sim != null) sim.listening = true;
    }

    public void stopListening() {
        SimCamera sim = sim();
        if (sim != null) sim.listening = false;
    }

    public void startTalk() {
        SimCamera sim = sim();
        if (sim != null) sim.talking = true;
    }

    public void stopTalk() {
        SimCamera sim = sim();
        if (sim != null) sim.talking = false;
    }

    /** Writes the live frames (raw YV12) to path until stopRecording. */
    public void startRecording(String path) {
        SimCamera sim = sim();
        synchronized (this) {
            if (mLive == null || mRecord != null) return;
            try {
                File f = new File(path);
                if (f.getParentFile() != null) f.getParentFile().mkdirs();
                mRecord = new FileOutputStream(f);
            } catch (IOException e) {
                return;
            }
        }
        play(3, sim.width, sim.height);
    }

    public void stopRecording() {
        synchronized (this) {
            if (mRecord == null) return;
            try {
                mRecord.close();
            } catch (IOException e) {
                // the frames written so far stay
            }
            mRecord = null;
        }
        SimCamera sim = sim();
        play(4, sim.width, sim.height);
    }

    private synchronized void record(byte[] frame) {
        if (mRecord == null) return;
        try {
            mRecord.write(frame);
        } catch (IOException e) {
            mRecord = null;
        }
    }

    /** The last live frame as a picture, or null before the first. */
    public Bitmap getSnapshot() {
        SimCamera sim = sim();
        byte[] f = sim == null || mLive == null ? null : sim.lastFrame();
        return f == null ? null : SimCamera.toBitmap(f, sim.width, sim.height);
    }

    /** Whether the camera knows the IO-control command. */
    public boolean getCommandFunction(int cmd) {
        SimCamera sim = sim();
        if (sim == null) return false;
        return cmd != 16729 || sim.pbQueryNodst;
    }

    /** Sent at once when logged in, after logging in when connecting; answered on a worker thread. */
    public void sendIOCtrl(final int type, final byte[] data) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(IO_MS);
                } catch (InterruptedException e) {
                    return;
                }
                SimCamera sim = sim();
                if (sim == null || mState != CAMERA_CONNECTION_STATE_LOGIN) return;
                sim.received.add(new SimCamera.Cmd(type, data));
                switch (type) {
                    case 12549: {
                        byte[] b = new byte[44];
                        for (int i = 0; i < 11; i++) {
                            int v = sim.display[i];
                            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v >> (8 * k));
                        }
                        reply(type, b, 0);
                        break;
                    }
                    case 12550: {
                        VelreViaDefines.HI_P2P_S_DISPLAY d = new VelreViaDefines.HI_P2P_S_DISPLAY(data);
                        int[] v = {d.u32Channel, d.u32Brightness, d.u32Contrast, d.u32Saturation, d.u32Sharpness,
                                d.u32Flip, d.u32Mirror, d.u32Mode, d.u32Wdr, d.u32Shutter, d.u32Night};
                        System.arraycopy(v, 0, sim.display, 0, 11);
                        reply(type, new byte[0], 0);
                        break;
                    }
                    case 16729:
                    case 8193:
                        if (!getCommandFunction(type)) {
                            reply(type, new byte[0], -1);
                        } else {
                            sendFileList(sim, type, new VelreViaDefines.HI_P2P_S_PB_LIST_REQ(data));
                        }
                        break;
                    default:
                        reply(type, new byte[0], -1);
                }
            }
        };
        synchronized (mPending) {
            if (mState != CAMERA_CONNECTION_STATE_LOGIN && mState != CAMERA_CONNECTION_STATE_DISCONNECTED) {
                mPending.add(send);
                return;
            }
        }
        async(send);
    }

    /** u32 total | u32 packet index | u8 end flag | u8 count | 2 reserved | count x 24-byte FILE_INFO. */
    private void sendFileList(SimCamera sim, int type, VelreViaDefines.HI_P2P_S_PB_LIST_REQ req) {
        List<long[]> files = sim.recordingsBetween(req.sStartTime.getTimeInMillis(), req.sEndTime.getTimeInMillis());
        int packets = Math.max(1, (files.size() + FILES_PER_PACKET - 1) / FILES_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            int count = Math.min(FILES_PER_PACKET, files.size() - p * FILES_PER_PACKET);
            byte[] b = new byte[12 + count * 24];
            for (int k = 0; k < 4; k++) {
                b[k] = (byte) (files.size() >> (8 * k));
                b[4 + k] = (byte) (p >> (8 * k));
            }
            b[8] = (byte) (p == packets - 1 ? 1 : 0);
            b[9] = (byte) count;
            for (int i = 0; i < count; i++) {
                long[] r = files.get(p * FILES_PER_PACKET + i);
                // size: the bytes the camera writes for it, one sub-stream frame per 1/fps s
                int size = (int) Math.min(Integer.MAX_VALUE,
                        (r[1] - r[0]) / 1000 * sim.color[4] * (sim.width * sim.height * 3 / 2));
                System.arraycopy(VelreViaDefines.HI_P2P_FILE_INFO.parseContent(r[0], r[1], size, req.EventType),
                        0, b, 12 + i * 24, 24);
            }
            reply(type, b, 0);
        }
    }

    /** Plays the recording that starts at startTime on the monitor, in real time. */
    public synchronized void startPlayback(VelreViaDefines.STimeDay startTime, HiGLMonitor monitor) {
        final SimCamera sim = sim();
        if (sim == null || mState != CAMERA_CONNECTION_STATE_LOGIN || mPlayback != null) return;
        long start = startTime.getTimeInMillis();
        long[] found = null;
        for (long[] r : sim.recordings) {
            if (Math.abs(r[0] - start) < 1000) found = r;
        }
        if (found == null) {
            play(1, 0, 0);
            return;
        }
        final long length = found[1] - found[0];
        final HiGLMonitor m = monitor;
        mPlayback = new Thread("HiCamera-playback") {
            @Override
            public void run() {
                play(0, sim.width, sim.height);
                long t0 = System.currentTimeMillis();
                int lastSecond = -1;
                try {
                    while (System.currentTimeMillis() - t0 < length) {
                        m.pushFrame(sim.nextFrame(), sim.width, sim.height);
                        int second = (int) ((System.currentTimeMillis() - t0) / 1000);
                        if (second != lastSecond) {
                            lastSecond = second;
                            for (ICameraPlayStateCallback l : mPlayListeners) l.callbackPlayUTC(HiCamera.this, second);
                        }
                        Thread.sleep(1000 / Math.max(1, sim.color[4]));
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
                synchronized (HiCamera.this) {
                    mPlayback = null;
                }
                play(1, sim.width, sim.height);
            }
        };
        mPlayback.setDaemon(true);
        mPlayback.start();
    }

    public synchronized void stopPlayback() {
        if (mPlayback != null) mPlayback.interrupt();
    }
}
