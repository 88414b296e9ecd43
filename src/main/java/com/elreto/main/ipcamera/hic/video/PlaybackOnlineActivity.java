/*
 * Plays one recording from a camera already in CameraList. onCreate reads the extras, shows the
 * time range and finds the camera by uid. onResume registers for play state and starts playback
 * from the start-time bytes, and onPause stops playback and unregisters, so playback runs only
 * while the activity is in the foreground. State callbacks are turned into handler messages so
 * that the label is set on the main thread.
 */
package com.elreto.main.ipcamera.hic.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.elreto.main.constant.IpCameraConstant;
import com.elreto.main.ipcamera.base.CameraTools;
import com.elreto.main.ipcamera.hic.HicCamera;
import com.elreto.main.ipcamera.hic.HicViewGLMonitor;
import com.elreto.main.log.SmartLog;
import com.sdaj.smarthic.app.R;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;

/**
 * 播放摄像头上的一段录像。extras: uid, st(录像开始时间的 8 字节), pb_time(时长 ms),
 * VIDEO START TIME, VIDEO END TIME
 */
public class PlaybackOnlineActivity extends Activity implements ICameraPlayStateCallback {
    private static final String TAG = "PlaybackOnlineActivity";
    private HicCamera mCamera;
    private HicViewGLMonitor mMonitor;
    private TextView mState;
    private byte[] mStartTime;

    /**
     * Created in a field initializer while the activity is built on the main thread, so it handles
     * messages on the main looper.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 开始播放, 1 播放结束
            mState.setText(msg.what == 0 ? R.string.playback_playing : R.string.playback_end);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_online);
        mMonitor = (HicViewGLMonitor) findViewById(R.id.playback_monitor);
        mState = (TextView) findViewById(R.id.playback_state);
        Bundle extras = getIntent().getExtras();
        String uid = extras.getString("uid");
        // The st bytes are kept raw for STimeDay in onResume. The label below uses integer
        // division on pb_time, so 90500 ms shows as 90s.
        mStartTime = extras.getByteArray("st");
        ((TextView) findViewById(R.id.playback_time)).setText(
                CameraTools.sdfTimeSec(extras.getLong("VIDEO START TIME")) + " - "
                        + CameraTools.sdfTimeSec(extras.getLong("VIDEO END TIME"))
                        + " (" + extras.getLong("pb_time") / 1000 + "s)");
        // The first camera with a matching uid wins; if none matches, mCamera stays null and
        // onResume and onPause do nothing.
        for (HicCamera camera : IpCameraConstant.CameraList) {
            if (camera.getUid().equals(uid)) {
                mCamera = camera;
                break;
            }
        }
        if (mCamera != null) {
            mMonitor.setCamera(mCamera);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.registerPlayStateListener(this);
            mCamera.startPlayback(new VelreViaDefines.STimeDay(mStartTime, 0), mMonitor);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopPlayback();
            mCamera.unregisterPlayStateListener(this);
        }
    }

    @Override
    public void callbackPlayUTC(HiCamera camera, int time) {
    }

    @Override
    public void callbackState(HiCamera camera, int state, int width, int height) {
        SmartLog.logi(TAG, "playback state " + state);
        // Ignores callbacks from other cameras and any state other than 0 or 1, which is only
        // logged; the state becomes msg.what.
        if (camera == mCamera && (state == 0 || state == 1)) {
            mHandler.sendEmptyMessage(state);
        }
    }
}
