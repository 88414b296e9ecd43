// Stand-in for the cameras themselves: what a simulated camera holds (uid, user, password, picture
// size, recordings, picture settings) and the state the apps change on it (flip, mirror, PTZ,
// talk/listen ...). The VelreVia (com.velrevia), iCare (com.freeman.ipcam.lib) and VLC (LibVLC,
// keyed by its stream url) stand-ins look cameras up here. Tests register them with add(); a run
// can give them in the system property standin.cameras, cameras separated by ';', fields by spaces:
//   uid user password WxH [p2pType [startMs-endMs ...]]
package standin;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimCamera {
    private static final Map<String, SimCamera> sCameras = new ConcurrentHashMap<String, SimCamera>();

    static {
        String spec = System.getProperty("standin.cameras");
        if (spec != null && !spec.isEmpty()) {
            for (String one : spec.split(";")) {
                String[] f = one.trim().split("\\s+");
                String[] size = f[3].split("x");
                SimCamera c = add(f[0], f[1], f[2], Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                if (f.length > 4) c.p2pType = Integer.parseInt(f[4]);
                for (int i = 5; i < f.length; i++) {
                    String[] se = f[i].split("-");
                    c.addRecording(Long.parseLong(se[0]), Long.parseLong(se[1]));
                }
            }
        }
    }

    /** One command the camera received: its IO-control type and payload. */
    public static class Cmd {
        public final int type;
        public final byte[] data;

        public Cmd(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public final String uid;
    public final String user;
    public final String password;
    public final int width;
    public final int height;
    /** iCare P2P type: 1 needs the login command, 0 is the older path. */
    public volatile int p2pType = 1;
    /** VelreVia: whether the camera knows the playback query 16729 (else only 8193). */
    public volatile boolean pbQueryNodst = true;
    /** Recordings on the camera's card: {startMs, endMs}. */
    public final List<long[]> recordings = new CopyOnWriteArrayList<long[]>();
    /** VelreVia display parameters: channel, brightness, contrast, saturation, sharpness, flip,
     *  mirror, mode, wdr, shutter, night. */
    public final int[] display = {0, 50, 50, 50, 50, 0, 0, 0, 0, 0, 0};
    /** iCare picture and stream settings: hue, saturation, brightness, contrast, fps, bps, envmode. */
    public final int[] color = {50, 50, 50, 50, 15, 256, 0};
    /** iCare: days of video kept, LED mode and four levels, power status, LED temperature. */
    public volatile int storeTime = 7;
    public final int[] leds = {0, 100, 100, 100, 100};
    public volatile int power = 100;
    public volatile int ledTemp = 40;

    // state the apps change
    public volatile boolean online;
    public volatile boolean live;
    public volatile boolean listening;
    public volatile boolean talking;
    public volatile int stream = -1;
    public volatile int videoMode;
    public volatile int pan;
    public volatile int tilt;
    /** How many players show the stream (VLC stand-in). */
    public volatile int viewers;
    public final List<Cmd> received = new CopyOnWriteArrayList<Cmd>();

    private volatile byte[] mLastFrame;
    private int mFrameNo;

    public SimCamera(String uid, String user, String password, int width, int height) {
        this.uid = uid;
        this.user = user;
        this.password = password;
        this.width = width;
        this.height = height;
    }

    public static SimCamera add(String uid, String user, String password, int width, int height) {
        SimCamera c = new SimCamera(uid, user, password, width, height);
        sCameras.put(uid, c);
        return c;
    }

    public static SimCamera get(String uid) {
        return uid == null ? null : sCameras.get(uid);
    }

    public static void clear() {
        sCameras.clear();
    }

    public void addRecording(long startMs, long endMs) {
        recordings.add(new long[] {startMs, endMs});
    }

    /** Recordings that overlap [fromMs, toMs], oldest first. */
    public List<long[]> recordingsBetween(long fromMs, long toMs) {
        List<long[]> out = new ArrayList<long[]>();
        for (long[] r : recordings) {
            if (r[0] <= toMs && r[1] >= fromMs) out.add(r);
        }
        Collections.sort(out, (a, b) -> Long.compare(a[0], b[0]));
        return out;
    }

    /** The last frame the camera produced (YV12), or null before the first. */
    public byte[] lastFrame() {
        return mLastFrame;
    }

    /** Produces the next YV12 frame: a diagonal luma ramp moving with the frame number, flipped
     *  and mirrored as the camera is set, and chroma planes that change per frame. */
    public synchronized byte[] nextFrame() {
        int n = mFrameNo++;
        int ySize = width * height;
        byte[] f = new byte[ySize * 3 / 2];
        boolean flip = display[5] != 0 || videoMode == 1 || videoMode == 3;
        boolean mirror = display[6] != 0 || videoMode == 2 || videoMode == 3;
        for (int y = 0; y < height; y++) {
            int sy = flip ? height - 1 - y : y;
            for (int x = 0; x < width; x++) {
                int sx = mirror ? width - 1 - x : x;
                f[y * width + x] = (byte) (sx + sy + 3 * n);
            }
        }
        java.util.Arrays.fill(f, ySize, ySize + ySize / 4, (byte) (5 * n));       // V
        java.util.Arrays.fill(f, ySize + ySize / 4, f.length, (byte) (255 - 5 * n)); // U
        mLastFrame = f;
        return f;
    }

    /** Receives frames from stream(). */
    public interface FrameSink {
        void onFrame(byte[] yv12, int width, int height);
    }

    /** Starts a thread that sends a new frame to sink at the camera's frame rate until it is
     *  interrupted. */
    public Thread stream(final FrameSink sink) {
        Thread t = new Thread("SimCamera-" + uid) {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    sink.onFrame(nextFrame(), width, height);
                    try {
                        Thread.sleep(1000 / Math.max(1, color[4]));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** A YV12 frame as a picture (BT.601). */
    public static Bitmap toBitmap(byte[] yv12, int w, int h) {
        int[] argb = new int[w * h];
        int ySize = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                int Y = (yv12[y * w + x] & 0xff) - 16;
                int V = (yv12[ySize + c] & 0xff) - 128;
                int U = (yv12[ySize + ySize / 4 + c] & 0xff) - 128;
                int r = clamp((298 * Y + 409 * V + 128) >> 8);
                int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
                int b = clamp((298 * Y + 516 * U + 128) >> 8);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
