/*
 * Drives CameraPlayer through the icarertsp scheme against the local control server and a
 * SimCamera registered as DID1. Each test checks the commands the camera received, the camera's
 * own state, and the host record that ICareCamera keeps for the device. open creates the activity
 * first, records the connection tip, and only then runs the rest of the lifecycle. received()
 * turns the camera's command log into short strings and returns only what arrived since its last
 * call, so tests call it once to skip the login traffic. ICareCamera.mHostDatas, IpCamManager and
 * the SimCamera registry are static, so setUp and tearDown reset them.
 */
package com.elreto.main.ipcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elreto.main.ipcamera.bean.HostDevBean;
import com.elreto.main.ipcamera.icare.ICareCamera;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.sdaj.smarthic.app.CordovaBridge;
import com.sdaj.smarthic.app.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import standin.CameraControlServer;
import standin.SimCamera;

/** Route 3 (icarertsp, iCare P2P live view) of CameraPlayer with a simulated camera DID1. */
@RunWith(RobolectricTestRunner.class)
public class ICareRouteTest {
    private CameraControlServer server;
    private ActivityController<CameraPlayer> controller;
    private CameraPlayer activity;
    private SimCamera cam;
    /** The connection tip shown when the screen was created. */
    private String connecting;

    @Before
    public void setUp() throws Exception {
        server = new CameraControlServer();
        server.start(0);
        // getHost("DID1") must return a record filled in by this test's login and not one left
        // over from an earlier test.
        ICareCamera.mHostDatas.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.pause().stop().destroy();
        }
        // Shuts down the IpCamManager singleton so the next test's connection starts from scratch.
        IpCamManager.getInstance().unInitAll();
        server.stop();
        SimCamera.clear();
    }

    private void open(String pw, int w, int h) throws Exception {
        // The camera is created only when a test has not already set one up; a camera prepared
        // earlier, with its reply values, is reused as it is, and w and h are then ignored.
        if (cam == null) cam = SimCamera.add("DID1", "admin", "pw1", w, h);
        String uri = "icarertsp://DID1@admin@" + pw + "@HIC1@CAM1@127.0.0.1@" + server.port()
                + "@TOKEN1@http://web.example/status?hictoken=U1-x";
        // Only create() runs here, so the tip can be read while it still shows what onCreate set.
        // Later steps may replace it once the connection starts.
        controller = Robolectric.buildActivity(CameraPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create();
        activity = controller.get();
        TextView conn = activity.findViewById(R.id.conn_tips);
        connecting = conn.getVisibility() == View.VISIBLE ? conn.getText().toString() : null;
        controller.start().postCreate(null).resume().visible();
    }

    /** Opens with the right password and waits until the video shows (controls unlocked). */
    private void openShown() throws Exception {
        open("pw1", 64, 48);
        CordovaBridge.until(() -> activity.findViewById(R.id.conn_tips).getVisibility() == View.INVISIBLE);
    }

    /** The commands the camera received since the last call, as "type" or "type:int0,int1..". */
    private final List<String> seen = new ArrayList<String>();

    private List<String> received() {
        List<String> out = new ArrayList<String>();
        // seen.size() marks the first command not yet returned. Type 880 prints only data[4] and
        // type 16 prints no numbers. Every other type prints each whole 4-byte little-endian int,
        // ':' before the first and ',' before the rest, with trailing bytes ignored. Twelve bytes
        // holding 1, 1, 0 under type 1 print as "1:1,1,0".
        for (int i = seen.size(); i < cam.received.size(); i++) {
            SimCamera.Cmd c = cam.received.get(i);
            ByteBuffer b = ByteBuffer.wrap(c.data).order(ByteOrder.LITTLE_ENDIAN);
            StringBuilder s = new StringBuilder().append(c.type);
            if (c.type == 880) {
                s.append(':').append(c.data[4]);
            } else if (c.type != 16) {
                for (char sep = ':'; b.remaining() >= 4; sep = ',') s.append(sep).append(b.getInt());
            }
            out.add(s.toString());
            seen.add(s.toString());
        }
        return out;
    }

    private void fling(float x1, float y1, float x2, float y2) {
        View v = activity.findViewById(R.id.glCameraView);
        // A down, a midpoint move and an up 10 ms apart make one short drag from (x1, y1) to (x2,
        // y2).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The flip button (it has no id): the one after push-to-talk. */
    private void flip() {
        View talk = activity.findViewById(R.id.voiceTalk);
        ViewGroup row = (ViewGroup) talk.getParent();
        // The child right after push-to-talk in the same parent.
        row.getChildAt(row.indexOfChild(talk) + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] files(String dir) {
        File[] f = new File(Environment.getExternalStorageDirectory(), "SmartHIC/" + dir).listFiles();
        return f == null ? new File[0] : f;
    }

    @Test
    public void logsInStartsSubStreamShowsVideoAndListens() throws Exception {
        open("pw1", 64, 48);
        assertEquals("正在连接…", connecting);
        CordovaBridge.until(() -> activity.findViewById(R.id.conn_tips).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.circleLoader).getVisibility());
        // login with the password, live start on the sub stream (1) video only, then audio on
        assertEquals("[16, 1:1,1,0, 4:0]", received().toString());
        byte[] login = cam.received.get(0).data;
        // The login data is the 4-byte little-endian value 3 followed by the three bytes of the
        // password.
        assertArrayEquals(new byte[] {3, 0, 0, 0, 'p', 'w', '1'}, login);
        assertEquals(1, cam.stream);
        assertTrue(cam.live && cam.listening);
        // After a successful login the host's online is 2; after a failed one it becomes 3, which
        // the wrong-password test waits for.
        assertEquals(2, ICareCamera.getHost("DID1").online);
        assertEquals("ppcs", ICareCamera.getHost("DID1").platForm);
        assertEquals("HIC1-CAM1-TOKEN1-U1", server.lines.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void wrongPasswordLeavesHostFailedAndControlsLocked() throws Exception {
        open("bad", 64, 48);
        CordovaBridge.until(() -> ICareCamera.getHost("DID1").online == 3);
        flip();
        click(R.id.snapShot);
        // Only the login reached the camera: neither flip nor snapshot sent anything while login
        // failed.
        assertEquals("[16]", received().toString());
        assertFalse(cam.live);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conn_tips).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, files("snapshot").length);
    }

    @Test
    public void repliesAfterLoginFillTheHostRecord() throws Exception {
        cam = SimCamera.add("DID1", "admin", "pw1", 64, 48);
        int[] color = {11, 12, 13, 14, 20, 512, 2};
        int[] leds = {1, 21, 22, 23, 24};
        // The camera's reply values are set before open, so the replies after login carry them.
        // The arrays list them in the order they are checked against the host's fields below.
        System.arraycopy(color, 0, cam.color, 0, 7);
        System.arraycopy(leds, 0, cam.leds, 0, 5);
        cam.storeTime = 30;
        cam.power = 77;
        cam.ledTemp = 55;
        open("pw1", 64, 48);
        HostDevBean host = ICareCamera.getHost("DID1");
        // The test waits on led_temp only, so it expects the other replies to be in place once
        // that one has arrived.
        CordovaBridge.until(() -> host.led_temp == 55);
        assertArrayEquals(color, new int[] {host.h, host.s, host.b, host.c, host.fps, host.bps, host.envmode});
        assertEquals(30, host.devstoretime);
        assertArrayEquals(leds, new int[] {host.ledmode, host.light1, host.light2, host.light3, host.light4});
        assertEquals(77, host.power);
    }

    @Test
    public void snapshotSavesTheViewsPicture() throws Exception {
        openShown();
        click(R.id.snapShot);
        CordovaBridge.until(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File[] shots = files("snapshot");
        assertEquals(1, shots.length);
        assertEquals(shots[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        Bitmap b = BitmapFactory.decodeFile(shots[0].getPath());
        // The saved picture has the stream size of 64x48 that the camera was created with.
        assertEquals(64, b.getWidth());
        assertEquals(48, b.getHeight());
    }

    @Test
    public void recordRunsOnlyWithVideoSizeAndStopsWithFileScanned() throws Exception {
        openShown();
        click(R.id.videoRecord);
        assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
        // 64 * 48 * 3 / 2 = 4608 bytes, one frame of 64x48 at 1.5 bytes per pixel.
        CordovaBridge.until(() -> files("video").length == 1 && files("video")[0].length() >= 64 * 48 * 3 / 2);
        click(R.id.videoRecord);
        assertEquals("录像结束", ShadowToast.getTextOfLatestToast());
        File[] videos = files("video");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(videos[0].getPath()));
    }

    @Test
    public void recordPressesWithNoVideoHeightDoNothing() throws Exception {
        // this camera's stream reports a width but no height: the view shows, the size is unknown
        open("pw1", 64, 0);
        CordovaBridge.until(() -> activity.findViewById(R.id.conn_tips).getVisibility() == View.INVISIBLE);
        click(R.id.videoRecord);
        // Neither press showed a toast, because the height is 0 and the video size is unknown.
        click(R.id.videoRecord);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, files("video").length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void flipSendsTwoVideoModesAndFlingsMovePtzButNotWithoutDirection() throws Exception {
        openShown();
        // Drops the login and live-start commands so only the flip commands are compared.
        received();
        flip();
        flip();
        // Two flips send four 880 commands, with the values 1 and 2 and then 0 and 3, and the
        // camera ends in mode 3.
        assertEquals("[880:1, 880:2, 880:0, 880:3]", received().toString());
        assertEquals(3, cam.videoMode);

        // Each 300-pixel fling moves one step from pan 0 and tilt 0, so up then down brings tilt
        // back to 0, and left then right brings pan back to 0.
        fling(100, 400, 100, 100); // up: 1
        assertEquals(1, cam.tilt);
        fling(100, 100, 100, 400); // down: 2
        assertEquals(0, cam.tilt);
        fling(400, 100, 100, 100); // left: 3
        assertEquals(-1, cam.pan);
        fling(100, 100, 400, 100); // right: 6
        assertEquals(0, cam.pan);
        fling(100, 100, 200, 200); // short in both directions: no move, not the last one again
        assertEquals(0, cam.pan);
        assertEquals(0, cam.tilt);
    }

    @Test
    public void pushToTalkSwapsListeningForTalkAndBack() throws Exception {
        openShown();
        received();
        View talk = activity.findViewById(R.id.voiceTalk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Listening stops with 5 before talk starts with 6. Type 5 is also sent when leaving stops
        // listening, as the last test shows.
        assertEquals("[5:0, 6:0,82,320]", received().toString());
        assertTrue(cam.talking);
        assertFalse(cam.listening);
        assertEquals("开始对讲", ShadowToast.getTextOfLatestToast());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Talk stops with 7, then listening starts again with 4, the same command the login sends
        // to turn audio on.
        assertEquals("[7:0, 4:0]", received().toString());
        assertFalse(cam.talking);
        assertTrue(cam.listening);
        assertEquals("结束对讲", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenStopsLiveAndListening() throws Exception {
        openShown();
        received();
        controller.pause();
        // Pausing sends 3 and then 5, which stops the live stream and then the audio.
        assertEquals("[3:0, 5:0]", received().toString());
        assertFalse(cam.live);
        assertFalse(cam.listening);
        // Resumes again, because tearDown pauses, stops and destroys a resumed controller.
        controller.resume();
    }
}
