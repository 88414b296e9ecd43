/*
 * Plays one stream URL onto a SurfaceView through a single LibVLC instance, and adds recording to
 * a file, snapshots and switching the URL in place. Recording and snapshots do nothing useful
 * until createPlayer has built the instance. releasePlayer first stops any recording in progress,
 * so the file still reaches the gallery. LibVLC reports the decoded size through setSurfaceSize,
 * which snapShot depends on.
 */
package com.elreto.main.ipcamera.vlc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.elreto.main.base.DataShow;
import com.elreto.main.ipcamera.base.GalleryScanner;
import com.elreto.main.ipcamera.base.PathSettings;
import com.elreto.main.ipcamera.vlc.videolan.IVideoPlayer;
import com.elreto.main.ipcamera.vlc.videolan.LibVLC;
import com.elreto.main.log.SmartLog;
import com.sdaj.smarthic.app.R;

/**
 * 在一个 SurfaceView 上用 LibVLC 播放一路流，并提供录像、截图和切换流。
 */
public class VlcVideoPlayer implements IVideoPlayer {
    private static final String TAG = "VlcVideoPlayer";

    private final SurfaceView mSurface;
    private final Activity mActivity;
    /**
     * The surface resize is posted here so it runs on the main thread, whichever thread calls
     * setSurfaceSize.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mMrl;
    private LibVLC mLibVLC;
    /**
     * Stays zero until LibVLC reports a size and is reset to zero on release. snapShot refuses
     * while the width is zero.
     */
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;
    /**
     * Non-null exactly while a recording runs. It is both videoRecord's toggle state and the file
     * later handed to the gallery scanner.
     */
    private String mRecordPath;

    public VlcVideoPlayer(SurfaceView surface, String url, Activity activity) {
        mSurface = surface;
        mMrl = url;
        mActivity = activity;
    }

    public void createPlayer() {
        // Releasing first makes createPlayer repeatable: a second call replaces the old instance
        // instead of leaving it playing.
        releasePlayer();
        mLibVLC = new LibVLC();
        mLibVLC.init(mActivity.getApplicationContext());
        mLibVLC.attachSurface(mSurface.getHolder().getSurface(), this);
        mLibVLC.playMRL(mMrl);
        SmartLog.logi(TAG, "play " + mMrl);
    }

    // 可重复调用
    public void releasePlayer() {
        if (mLibVLC == null) {
            return;
        }
        // With a path set, videoRecord takes its stop branch, which closes the file and registers
        // it before the player is destroyed.
        if (mRecordPath != null) {
            videoRecord();
        }
        mLibVLC.stop();
        mLibVLC.detachSurface();
        mLibVLC.destroy();
        mLibVLC = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    // 开始或停止录像；返回 true 表示刚开始录像
    public boolean videoRecord() {
        if (mLibVLC == null) {
            return false;
        }
        if (mRecordPath == null) {
            String path = PathSettings.saveVideoFt();
            // The path is kept only when LibVLC accepted the start, so a failed start leaves the
            // toggle off and shows no tip.
            if (mLibVLC.videoRecordStart(path)) {
                mRecordPath = path;
                DataShow.showTip(mActivity, R.string.record_video_start);
                return true;
            }
            return false;
        }
        mLibVLC.videoRecordStop();
        GalleryScanner.galleryAddPic(mRecordPath, mActivity);
        mRecordPath = null;
        DataShow.showTip(mActivity, R.string.record_video_stop);
        return false;
    }

    public void snapShot() {
        String path = PathSettings.saveSnapShotFt();
        if (mLibVLC != null && mVideoWidth > 0
                && mLibVLC.takeSnapShot(path, mVideoWidth, mVideoHeight)) {
            GalleryScanner.galleryAddPic(path, mActivity);
            DataShow.showTip(mActivity, R.string.snapshot_success);
        } else {
            DataShow.showTip(mActivity, R.string.snapshot_fail);
        }
    }

    /**
     * 服务器的切换消息：标记字符后是一个 wdnrtsp 地址（url@HicID@CameraID@域名@端口@Token[@WebUrl]）。
     * 播放新的流，返回各字段，[0] 为 rtsp 地址。
     */
    public String[] switchToVlc(int count, String message) {
        String[] fields = message.substring(1).trim().split("@");
        fields[0] = fields[0].substring(3);
        SmartLog.logi(TAG, "switch " + count + " to " + fields[0]);
        mMrl = fields[0];
        // With no player, only mMrl changes, and the next createPlayer plays the new URL.
        if (mLibVLC != null) {
            mLibVLC.stop();
            mLibVLC.playMRL(mMrl);
        }
        return fields;
    }

    @Override
    public void setSurfaceSize(final int width, final int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
        mVideoWidth = width;
        mVideoHeight = height;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The size fields are stored even when zero, which makes snapShot fail, but the
                // surface keeps its previous fixed size.
                if (width <= 0 || height <= 0) {
                    return;
                }
                mSurface.getHolder().setFixedSize(width, height);
            }
        });
    }
}
