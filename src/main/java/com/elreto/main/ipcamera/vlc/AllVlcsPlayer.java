/*
 * Plays the same stream, taken from the launching intent's "url" extra, in two SurfaceViews at
 * once, one VlcVideoPlayer per view. The players are built once in onCreate. Each one is created
 * again in onResume and released in onPause, so playback follows the activity's visible lifetime.
 */
package com.elreto.main.ipcamera.vlc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;

import com.sdaj.smarthic.app.R;

@SuppressLint({ "ViewHolder", "NewApi" }) 
public class AllVlcsPlayer extends Activity{//extend from Activity
	// Sets the size of both arrays and the bound of every loop below, so a third player needs a
	// third surface id as well as a larger value here.
	private static final int VIDEONUMS = 2;
	private VlcVideoPlayer[] mVideoPlayers = new VlcVideoPlayer[VIDEONUMS];;
	private SurfaceView[] mSurfaceViews = new SurfaceView[VIDEONUMS];;
	private String videoSrc;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The intent must carry extras with a "url" string; both players below get this same
        // source.
        videoSrc = intent.getExtras().getString("url");
        
        this.setContentView(R.layout.video_layout);
        //get the SurfaceView instance
        mSurfaceViews[0] = (SurfaceView) this.findViewById(R.id.surface);
        mSurfaceViews[1] = (SurfaceView) this.findViewById(R.id.surface1);
        
        //create a new VlcVideoPlayer instance
        mVideoPlayers[0] = new VlcVideoPlayer(mSurfaceViews[0], videoSrc, this);
        mVideoPlayers[1] = new VlcVideoPlayer(mSurfaceViews[1], videoSrc, this);
    }
 	
    @Override
    protected void onResume() {
        super.onResume();
            //create a new Player and start it.
        for(int i = 0; i < VIDEONUMS; i++){
            // A new player is created on every resume, because onPause released the previous one.
            mVideoPlayers[i].createPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Release the player
        //This must be done since the SurfaceView will be detroyed when the Activity is stopped
        for(int i = 0; i < VIDEONUMS; i++){
            mVideoPlayers[i].releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Release the player
        //This must be done since the SurfaceView will be detroyed when the Activity is stopped
        mVideoPlayers[0].releasePlayer();
        for(int i = 0; i < VIDEONUMS; i++){
            mVideoPlayers[i].releasePlayer();
        }
    }
}
