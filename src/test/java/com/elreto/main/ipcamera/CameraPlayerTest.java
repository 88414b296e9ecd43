package com.elreto.main.ipcamera;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.sdaj.smarthic.app.CordovaBridge;
import com.sdaj.smarthic.app.R;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import standin.CameraControlServer;
import standin.SimCamera;

/** Route 0 (wdnrtsp) of CameraPlayer with the control server and the stream stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayerTest {
    private static final String LIVE = "rtsp://127.0.0.1:8554/live";
    private static final String OTHER = "rtsp://127.0.0.1:8554/other";
    private CameraControlServer server;
    private ActivityController<CameraPlayer> controller;
    private CameraPlayer activity;
    /** Every text the tips line showed. */
    private final List<String> shown = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new CameraControlServer();
        server.start(0);
        SimCamera.add(LIVE, "", "", 64, 48);
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.pause().stop().destroy();
        }
        server.stop();
        SimCamera.clear();
    }

    private void open() throws Exception {
        String uri = "wdn" + LIVE + "@HIC1@CAM1@127.0.0.1@" + server.port() + "@TOKEN1@http://web.example/status?hictoken=U1-x";
        controller = Robolectric.buildActivity(CameraPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        activity = controller.get();
        ((TextView) activity.findViewById(R.id.info_tips)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        assertEquals("HIC1-CAM1-TOKEN1-U1", line("HIC1"));
    }

    /** The next line the server receives that starts with prefix, running the main looper meanwhile. */
    private String line(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String l = server.lines.poll(20, MILLISECONDS);
            if (l != null && l.startsWith(prefix)) {
                return l;
            }
        }
        throw new AssertionError("server got no " + prefix);
    }

    private String tips() {
        return ((TextView) activity.findViewById(R.id.info_tips)).getText().toString();
    }

    private String tipEndingWith(final String text) throws Exception {
        CordovaBridge.until(() -> tips().endsWith(text));
        return tips();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void verifiesWithServerPlaysStreamAndLoadsStatusPage() throws Exception {
        open();
        CordovaBridge.until(() -> SimCamera.get(LIVE).viewers == 1);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/indexstatus.html?hictoken=U1-x", shadowOf(web).getLastLoadedUrl());

        server.sendToAll((char) 0 + "门已打开");
        assertEquals("\u0000门已打开", tipEndingWith("门已打开"));
    }

    @Test
    public void statusPageComesFromUnpackedUpdate() throws Exception {
        File data = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "camweb/data");
        assertTrue(data.mkdirs());
        try (FileWriter w = new FileWriter(new File(data, "update.json"))) {
            w.write("{\"update\":\"20260101\"}");
        }
        try (FileWriter w = new FileWriter(new File(data, "indexstatus.html"))) {
            w.write("<html></html>");
        }
        open();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/camweb/data/indexstatus.html?hictoken=U1-x"));
    }

    @Test
    public void snapshotWritesPictureAndRecordRunsChronometer() throws Exception {
        open();
        CordovaBridge.until(() -> SimCamera.get(LIVE).lastFrame() != null);
        Thread.sleep(100);
        click(R.id.snapShot);
        File[] shots = new File(Environment.getExternalStorageDirectory(), "SmartHIC/snapshot").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());

        Chronometer chronometer = activity.findViewById(R.id.chronometer);
        // Robolectric leaves the window GONE; a chronometer only ticks in a shown window
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(R.id.videoRecord);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", chronometer.getText().toString());
        Thread.sleep(300);
        click(R.id.videoRecord);
        assertEquals(View.INVISIBLE, chronometer.getVisibility());
        File[] videos = new File(Environment.getExternalStorageDirectory(), "SmartHIC/video").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
        assertEquals("录像结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetListOpensDialogTapGoesThereAndNamingSavesSlot() throws Exception {
        server.presets.put(0, "门口");
        server.presets.put(2, "窗户");
        open();
        click(R.id.setPoint);
        assertEquals("get", line("get"));
        CordovaBridge.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button slot1 = dialog.findViewById(R.id.prelocale1);
        Button slot2 = dialog.findViewById(R.id.prelocale2);
        Button slot3 = dialog.findViewById(R.id.prelocale3);
        assertEquals("门口", slot1.getText().toString());
        assertEquals("窗户", slot3.getText().toString());
        assertTrue(slot3.isSelected());
        assertFalse(slot2.isSelected());

        slot3.performClick();
        assertEquals("zd:" + (char) 2, line("zd:"));
        assertEquals("已转动至：窗户", tipEndingWith("已转动至：窗户").substring(1));

        slot2.performLongClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("阳台");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("dw:" + (char) 1 + (char) 6 + "阳台", line("dw:"));
        assertTrue(shown.contains("您已选择点位2为定位：阳台"));
        CordovaBridge.until(() -> "阳台".equals(server.presets.get(1)));
    }

    @Test
    public void voiceControlSendsEachUtteranceOnItsOwn() throws Exception {
        open();
        SpeechRecognizer.queueUtterance("打开 客厅 灯");
        click(R.id.voiceControl);
        assertEquals("yy:打开客厅灯", line("yy:"));
        assertTrue(shown.contains("打开客厅灯"));
        tipEndingWith("收到语音指令：打开客厅灯");

        SpeechRecognizer.queueUtterance("关灯");
        click(R.id.voiceControl);
        assertEquals("yy:关灯", line("yy:"));
    }

    /** Threads running one of the screen's own Runnables (the control connection's reader here). */
    private static Set<Thread> screenThreads() {
        Set<Thread> found = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement f : t.getStackTrace()) {
                if (f.getClassName().startsWith(CameraPlayerBase.class.getName() + "$")) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    @Test
    public void controlReaderEndsWhenServerClosesConnection() throws Exception {
        Set<Thread> before = screenThreads();
        open();
        final Set<Thread> reader = screenThreads();
        reader.removeAll(before);
        assertEquals(1, reader.size());
        server.stop();
        CordovaBridge.until(() -> !reader.iterator().next().isAlive());
    }

    @Test
    public void pushToTalkSendsG711OfMicrophoneSamples() throws Exception {
        final byte[] pcm = {0, 0, -1, -1, (byte) 0xe8, 0x03, (byte) 0xff, 0x7f}; // 0, -1, 1000, 32767
        final boolean[] given = {false};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                if (given[0]) {
                    return 0;
                }
                given[0] = true;
                System.arraycopy(pcm, 0, buf, off, pcm.length);
                return pcm.length;
            }
        });
        open();
        View talk = activity.findViewById(R.id.voiceTalk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String dj = line("dj:");
        assertArrayEquals(new byte[] {(byte) 0xd5, 0x55, (byte) 0xfa, (byte) 0xaa}, Base64.getDecoder().decode(dj.substring(3)));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("结束对讲", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchMessagePlaysNewStreamAndUnansweredCommandReconnects() throws Exception {
        SimCamera.add(OTHER, "", "", 32, 24);
        open();
        server.sendToAll((char) 2 + "wdn" + OTHER + "@HIC2@CAM2@127.0.0.1@" + server.port()
                + "@TOKEN2@http://web.example/status?hictoken=U2-y");
        assertEquals("HIC2-CAM2-TOKEN2-U2", line("HIC"));
        CordovaBridge.until(() -> SimCamera.get(OTHER).viewers == 1 && SimCamera.get(LIVE).viewers == 0);

        server.answering = false;
        click(R.id.setPoint);
        line("get");
        long sent = System.currentTimeMillis();
        // the ids parsed at launch, with the user of the last switch
        assertEquals("HIC1-CAM1-TOKEN1-U2", line("HIC"));
        assertTrue(System.currentTimeMillis() - sent > 800);
    }
}
