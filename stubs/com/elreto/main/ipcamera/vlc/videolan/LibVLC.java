// Stand-in for the legacy libVLC player (whose IVideoPlayer and TrackInfo the project holds). It
// plays a stream registered in standin.SimCamera under the stream's url: playing counts the player
// as one of the stream's viewers, reports the video size through IVideoPlayer.setSurfaceSize and
// receives its frames; takeSnapShot writes the current frame as a JPEG; recording writes the frames
// (raw YV12) to a file. An unknown url does not play.
package com.elreto.main.ipcamera.vlc.videolan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.SimCamera;

public class LibVLC {
    private IVideoPlayer mPlayer;
    private SimCamera mStream;
    private Thread mReader;
    private FileOutputStream mRecord;
    private boolean mInitialized;

    public void init(Context context) {
        mInitialized = true;
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        mPlayer = player;
    }

    public void detachSurface() {
        mPlayer = null;
    }

    /** Opens the url and starts playing it; the size is reported from the player's thread. */
    public synchronized void playMRL(String mrl) {
        stop();
        final SimCamera stream = SimCamera.get(mrl);
        if (!mInitialized || stream == null) return;
        mStream = stream;
        stream.viewers++;
        final boolean[] first = {true};
        mReader = stream.stream(new SimCamera.FrameSink() {
            @Override
            public void onFrame(byte[] yv12, int w, int h) {
                IVideoPlayer player = mPlayer;
                if (first[0] && player != null) {
                    first[0] = false;
                    player.setSurfaceSize(w, h, w, h, 1, 1);
                }
                synchronized (LibVLC.this) {
                    if (mRecord != null) {
                        try {
                            mRecord.write(yv12);
                        } catch (IOException e) {
                            mRecord = null;
                        }
                    }
                }
            }
        });
    }

    public synchronized void stop() {
        videoRecordStop();
        if (mReader != null) mReader.interrupt();
        mReader = null;
        if (mStream != null) mStream.viewers--;
        mStream = null;
    }

    public void destroy() {
        stop();
        detachSurface();
        mInitialized = false;
    }

    /** Saves the current frame as a JPEG of width x height (the video size when 0). */
    public boolean takeSnapShot(String file, int width, int height) {
        SimCamera stream;
        synchronized (this) {
            stream = mStream;
        }
        byte[] f = stream == null ? null : stream.lastFrame();
        if (f == null) return false;
        Bitmap b = SimCamera.toBitmap(f, stream.width, stream.height);
        if (width > 0 && height > 0 && (width != stream.width || height != stream.height)) {
            b = Bitmap.createScaledBitmap(b, width, height, true);
        }
        File out = new File(file);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean videoRecordStart(String path) {
        if (mStream == null || mRecord != null) return false;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            mRecord = new FileOutputStream(f);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean videoRecordStop() {
        if (mRecord == null) return false;
        try {
            mRecord.close();
        } catch (IOException e) {
            // what was written stays
        }
        mRecord = null;
        return true;
    }
}
