/*
 * Drives CameraPlayer under Robolectric against a local CameraControlServer and a SimCamera
 * registered as UID1. It opens the screen with a view intent whose URI holds, separated by '@',
 * the uid, user, password, two identifiers, the server's host and port, a token and an optional
 * tail. Tests then move forward by idling the main looper while polling the server's lines or the
 * camera's state, so posted UI work and the camera threads advance together. setUp must run before
 * open because the port is read back from the started server. tearDown leaves the screen first,
 * then resets the server, the camera registry and IpCameraConstant.CameraList, which are shared
 * between tests.
 */
package com.elreto.main.ipcamera;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elreto.main.constant.IpCameraConstant;
import com.elreto.main.ipcamera.hic.video.PlaybackOnlineActivity;
import com.elreto.main.ipcamera.hic.video.SearchSDCardVideoActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.sdaj.smarthic.app.CordovaBridge;
import com.sdaj.smarthic.app.R;
import com.velrevia.control.HiGLMonitor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CameraControlServer;
import standin.SimCamera;

/** Routes 1 (hicrtsp, VelreVia live view) and 2 (chkvideo, recording list) with a simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class HicRoutesTest {
    private CameraControlServer server;
    private SimCamera cam;
    /**
     * Set only by open; tearDown checks activity for null to tell whether a test opened the
     * screen.
     */
    private ActivityController<CameraPlayer> controller;
    private CameraPlayer activity;

    @Before
    public void setUp() throws Exception {
        server = new CameraControlServer();
        // The listening port is read back through server.port() when open builds the URI, so the
        // server has to start before any test opens the screen.
        server.start(0);
        // The last two arguments are the frame width and height, as the snapshot size check in
        // ICareRouteTest shows. 16x8 gives a 128-byte Y plane and two 32-byte chroma planes, 192
        // bytes in all, which are the slices compared in the live test.
        cam = SimCamera.add("UID1", "admin", "pw1", 16, 8);
        // Storage covers the snapshot and video files and audio covers talk and voice control;
        // without these grants the controls could stop at the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            // Back goes through the screen's own key handling before the lifecycle teardown, so
            // both exit paths run in that order.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.pause().stop().destroy();
        }
        server.stop();
        // SimCamera.add and IpCameraConstant.CameraList are static, so cameras from one test would
        // still be registered in the next unless both are cleared.
        SimCamera.clear();
        IpCameraConstant.CameraList.clear();
    }

    private void open(String scheme, String password, String tail) {
        String uri = scheme + "://UID1@admin@" + password + "@HIC1@CAM1@127.0.0.1@" + server.port() + "@TOKEN1" + tail;
        // setup() runs create, start, postCreate, resume and visible in one call, so the
        // connection starts before the test regains control.
        controller = Robolectric.buildActivity(CameraPlayer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        activity = controller.get();
    }

    private void openLive(String password) {
        open("hicrtsp", password, "@http://web.example/status?hictoken=U1-x");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 5 s in 20 ms steps and idles the main looper each round so posted work can
     * send its line. Lines that do not start with the prefix are dropped for good, so a later call
     * cannot find them.
     */
    private String line(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            String l = server.lines.poll(20, MILLISECONDS);
            if (l != null && l.startsWith(prefix)) {
                return l;
            }
        }
        throw new AssertionError("server got no " + prefix);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * getDeclaredField only searches c itself and not its superclasses. That is why callers pass
     * the declaring class, such as HiGLMonitor.class, and not the view's runtime class.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Copies the backing array up to the buffer's capacity, ignoring position and limit, so the
     * whole plane is compared. array() works only for buffers backed by an accessible array.
     */
    private static byte[] plane(Object render, String name) throws Exception {
        ByteBuffer b = (ByteBuffer) field(render, render.getClass(), name);
        return Arrays.copyOf(b.array(), b.capacity());
    }

    private static File[] files(String dir) {
        // listFiles returns null when the folder does not exist yet. The empty array lets tests
        // count files before anything has been saved.
        File[] f = new File(Environment.getExternalStorageDirectory(), "SmartHIC/" + dir).listFiles();
        return f == null ? new File[0] : f;
    }

    private void press(int action) {
        // The arguments are downTime, eventTime, action, x, y and metaState. Only the action
        // matters to the push-to-talk handler under test.
        view(R.id.voiceTalk).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    @Test
    public void liveViewShowsFramesThenControlsWork() throws Exception {
        openLive("pw1");
        // The reported line joins HIC1, CAM1 and TOKEN1 with the part of the hictoken value before
        // '-', so "U1-x" becomes U1.
        assertEquals("HIC1-CAM1-TOKEN1-U1", line("HIC1"));
        assertEquals(View.VISIBLE, view(R.id.conn_tips).getVisibility());
        // The tip stays up until the camera is live and video has been shown, so the wait checks
        // both.
        CordovaBridge.until(() -> cam.live && view(R.id.conn_tips).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, view(R.id.circleLoader).getVisibility());
        assertTrue(cam.online);
        assertEquals(1, cam.stream);
        assertTrue(cam.listening);

        // the monitor's renderer holds the camera's frame planes: Y, then V, then U in YV12
        final Object render = field(view(R.id.hic_monitor_live_view), HiGLMonitor.class, "mRender");
        // Retries until the renderer holds the latest simulated frame. The monitor on render is
        // held so the three planes are read together.
        CordovaBridge.until(() -> {
            synchronized (render) {
                byte[] f = cam.lastFrame();
                return Arrays.equals(Arrays.copyOfRange(f, 0, 128), plane(render, "mYByteBuffer"))
                        && Arrays.equals(Arrays.copyOfRange(f, 128, 160), plane(render, "mVByteBuffer"))
                        && Arrays.equals(Arrays.copyOfRange(f, 160, 192), plane(render, "mUByteBuffer"));
            }
        });

        click(R.id.snapShot);
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, files("snapshot").length);
        assertTrue(files("snapshot")[0].length() > 0);

        // recording state follows play states 3 and 4: a second press before state 3 starts again
        int toasts = ShadowToast.shownToastCount();
        // Both clicks are made before idling, so the second press comes before any play state
        // arrives. Two toasts appear and the latest is the start toast, so recording is running
        // again.
        view(R.id.videoRecord).performClick();
        view(R.id.videoRecord).performClick();
        idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
        CordovaBridge.until(() -> files("video").length == 1 && files("video")[0].length() > 0);
        click(R.id.videoRecord);
        assertEquals("录像结束", ShadowToast.getTextOfLatestToast());
        // An unchanged size 200 ms after the stop press shows that nothing more is written to the
        // file.
        long size = files("video")[0].length();
        Thread.sleep(200);
        assertEquals(size, files("video")[0].length());

        // flip: the display parameters (asked for at play state 0) go back with flip and mirror toggled
        CordovaBridge.until(() -> field(activity, CameraPlayer.class, "display_param") != null);
        // The camera's own value is changed after the screen cached the parameters. The check
        // below then shows that flip sends the cached value 50 and not 77.
        cam.display[1] = 77;
        activity.onSwitchScreenClicked(null);
        CordovaBridge.until(() -> cam.display[5] == 1 && cam.display[6] == 1);
        assertEquals(50, cam.display[1]);
        activity.onSwitchScreenClicked(null);
        CordovaBridge.until(() -> cam.display[5] == 0 && cam.display[6] == 0);

        // Pressing talk turns listening off at the camera and releasing it turns listening back
        // on.
        press(MotionEvent.ACTION_DOWN);
        assertTrue(cam.talking && !cam.listening);
        assertEquals("开始对讲", ShadowToast.getTextOfLatestToast());
        press(MotionEvent.ACTION_UP);
        assertTrue(!cam.talking && cam.listening);

        // The utterance has spaces, and the line sent to the server is "yy:" followed by the same
        // text with the spaces removed.
        SpeechRecognizer.queueUtterance("打开 客厅 灯");
        click(R.id.voiceControl);
        assertEquals("yy:打开客厅灯", line("yy:"));
    }

    @Test
    public void withNoVideoControlsDoNothingAndTimeoutTipShows() throws Exception {
        // A wrong password means there is never any video, so each control below is pressed while
        // no stream is playing.
        openLive("wrong");
        CordovaBridge.until(() -> "网络连接失败".equals(((TextView) view(R.id.conn_tips)).getText().toString()));
        click(R.id.snapShot);
        click(R.id.videoRecord);
        activity.onSwitchScreenClicked(null);
        press(MotionEvent.ACTION_DOWN);
        activity.onVoiceTalkClicked(null);
        assertFalse(view(R.id.voiceTalk).isActivated());
        click(R.id.voiceControl);
        // No control showed any toast, saved any file, or sent anything to the camera, and the
        // loader is still spinning.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, files("snapshot").length + files("video").length);
        assertTrue(!cam.talking && cam.received.isEmpty());
        assertEquals(View.VISIBLE, view(R.id.circleLoader).getVisibility());

        // the 30 s detector runs on a java.util.Timer: run its task now rather than wait
        runTimerTaskOf(activity);
        idle();
        assertEquals("网络连接超时", ((TextView) view(R.id.conn_tips)).getText().toString());
    }

    /** Runs (once) the pending task that owner scheduled on a java.util.Timer. */
    private static void runTimerTaskOf(Object owner) throws Exception {
        // Finds java.util.Timer's worker thread among all live threads, then reads its private
        // queue and that queue's task array by reflection. The queue is locked while the array is
        // read. The first task found is used: it must be an inner class of the owner's class whose
        // enclosing instance this$0 is the owner itself.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getClass().getName().equals("java.util.TimerThread")) {
                continue;
            }
            Object queue = field(t, t.getClass(), "queue");
            synchronized (queue) {
                for (TimerTask task : (TimerTask[]) field(queue, queue.getClass(), "queue")) {
                    if (task != null && task.getClass().getName().startsWith(owner.getClass().getName() + "$")
                            && field(task, task.getClass(), "this$0") == owner) {
                        // Cancelling first stops the timer from running the task a second time
                        // later. The task then runs here on the test thread.
                        task.cancel();
                        task.run();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no timer task of " + owner);
    }

    private ListView list() {
        return (ListView) view(R.id.list_video_online);
    }

    /** Texts of the list rows between the header and the footers. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        ListView l = list();
        // Only indexes between the header and footer views are read. Each row ends with ';', so an
        // empty result means no recording rows.
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            sb.append(((TextView) row).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Today's date at the given time in the default time zone, with milliseconds zeroed; today(0,
     * 0, 0) is midnight at the start of today.
     */
    private static long today(int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void search(int dayOffset, int fromHour, int toHour) {
        ViewGroup title = (ViewGroup) view(R.id.title_top);
        // The title bar's second child opens the search screen for a result.
        title.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the started search intent means getNextStartedActivity later sees only the
        // playback intent, or nothing.
        shadowOf(activity).clearNextStartedActivities();
        SearchSDCardVideoActivity s = Robolectric.buildActivity(SearchSDCardVideoActivity.class, started).setup().get();
        Calendar day = Calendar.getInstance();
        // dayOffset -1 picks yesterday. The end minute is set to 59, so search(-1, 23, 23) covers
        // recordings up to 23:59 of that day.
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        ((DatePicker) s.findViewById(R.id.search_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) s.findViewById(R.id.search_start)).setCurrentHour(fromHour);
        ((TimePicker) s.findViewById(R.id.search_end)).setCurrentHour(toHour);
        ((TimePicker) s.findViewById(R.id.search_end)).setCurrentMinute(59);
        s.onSearchClicked(null);
        // Pausing, delivering the search screen's result code and intent, and then resuming
        // mirrors a return from the search screen.
        controller.pause();
        shadowOf(activity).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        controller.resume();
    }

    @Test
    public void recordingListSearchAndPlayback() throws Exception {
        long start = today(0, 0, 0); // today's list runs from midnight to now: a recording there shows at any hour
        cam.addRecording(start, start + 30000);
        // start - 3600000 is yesterday 23:00:00 and start - 3000000 is 23:10:00, a 600000 ms
        // recording, the pb_time checked below.
        cam.addRecording(start - 3600000, start - 3000000); // yesterday 23:00:00
        open("chkvideo", "pw1", "");
        CordovaBridge.until(() -> rows().length() > 0);
        assertEquals("00:00:00 - 00:00:30;", rows().replaceAll("\\d{4}-\\d\\d-\\d\\d ", ""));

        search(-1, 23, 23);
        CordovaBridge.until(() -> rows().length() > 0);
        assertEquals("23:00:00 - 23:10:00;", rows().replaceAll("\\d{4}-\\d\\d-\\d\\d ", ""));

        // tap on the recording: the playback screen gets uid, start time and duration, and plays it
        list().performItemClick(null, 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("UID1", play.getStringExtra("uid"));
        assertEquals(start - 3600000, play.getLongExtra("VIDEO START TIME", 0));
        assertEquals(600000, play.getLongExtra("pb_time", 0));
        ActivityController<PlaybackOnlineActivity> pb = Robolectric.buildActivity(PlaybackOnlineActivity.class, play).setup();
        try {
            CordovaBridge.until(() -> "正在播放".equals(((TextView) pb.get().findViewById(R.id.playback_state)).getText().toString()));
        } finally {
            // The playback screen is destroyed even when the wait fails, so its session never
            // stays open after the test.
            pb.pause().stop().destroy();
        }

        search(-1, 1, 2);
        // With no recordings found, position 1 holds the single footer, which shows the
        // no-recording text.
        CordovaBridge.until(() -> list().getFooterViewsCount() == 1 && "没有录像".equals(
                ((TextView) list().getAdapter().getView(1, null, list())).getText().toString()));
        assertEquals("", rows());
        // Tapping the footer position starts no playback screen.
        list().performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordingListWithWrongPasswordTellsConnectionFailed() throws Exception {
        open("chkvideo", "wrong", "");
        CordovaBridge.until(() -> "网络连接失败".equals(((TextView) view(R.id.conn_tips)).getText().toString()));
    }
}
