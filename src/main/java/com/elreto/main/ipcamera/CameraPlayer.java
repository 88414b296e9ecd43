/*
 * Runs a full-screen camera screen whose behaviour is picked once from the launch URI: parseInfo
 * fills the connection fields and player, init and initView build the matching view and
 * connection, and the lifecycle methods start and stop that route's stream. The button handlers
 * all switch on player, and on routes 1 and 3 they do nothing while isLocked is true; isLocked is
 * cleared when video is first reported (play state 0 for HiCamera, onShowVideo for IpCamManager).
 * Camera callbacks are repackaged as Messages for hicHandler, icareHandler or uHandler, so parsing
 * and view changes run in handleMessage rather than in the callback. Preset positions go out as
 * short text commands through executeCommand, and replies come back as tagged byte messages parsed
 * in onMainMessageReceived.
 */
package com.elreto.main.ipcamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.freeman.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;
import com.sdaj.smarthic.app.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.elreto.main.animation.CircleLoader;
import com.elreto.main.base.DataShow;
import com.elreto.main.constant.IpCameraConstant;
import com.elreto.main.iflyspeech.SpeechCallback;
import com.elreto.main.iflyspeech.SpeechControl;
import com.elreto.main.ipcamera.base.CameraTools;
import com.elreto.main.ipcamera.base.GalleryScanner;
import com.elreto.main.ipcamera.base.PageViewLayout;
import com.elreto.main.ipcamera.base.PathSettings;
import com.elreto.main.ipcamera.bean.HostDevBean;
import com.elreto.main.ipcamera.callback.PrelocationCallback;
import com.elreto.main.ipcamera.cmd.IoCtrl;
import com.elreto.main.ipcamera.hic.HicCamera;
import com.elreto.main.ipcamera.hic.HicViewGLMonitor;
import com.elreto.main.ipcamera.hic.video.PlaybackOnlineActivity;
import com.elreto.main.ipcamera.hic.video.SearchSDCardVideoActivity;
import com.elreto.main.ipcamera.hic.video.VideoOnlineListAdapter;
import com.elreto.main.ipcamera.icare.ICareCamera;
import com.elreto.main.ipcamera.util.DataTransUtil;
import com.elreto.main.ipcamera.vlc.VlcVideoPlayer;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity serves four player routes, chosen by the URI scheme in parseInfo and kept in
 * player: 0 is the VLC stream (wdnrtsp), 1 is VelreVia live view (hicrtsp), 2 is the VelreVia
 * recording list (chkvideo) and 3 is iCare P2P live view (icarertsp). Almost every handler
 * switches on player, so a new route needs a branch in each of them.
 */
@SuppressLint({"ShowToast", "InlinedApi", "HandlerLeak", "ClickableViewAccessibility",
        "InflateParams", "SetJavaScriptEnabled"})
public class CameraPlayer extends CameraPlayerBase implements ICameraIOSessionCallback,
        ICameraPlayStateCallback, IpCamInterFace, RealLiveInfoInterface, OpenGLCameraInfterface,
        AdapterView.OnItemClickListener, PrelocationCallback
{
    private final String TAG = "CameraPlayer";

    // Audio codec id sent in the route-3 talk-start request (SIoctrlTalkStartReq), together with
    // the value 320.
    private int CODECID_A_G711_A = 82;
    // Display width in pixels, captured in initView for route 3 only; it sizes the GL view at
    // 16:9, so 1080 gives 1080 x 607.
    private int screenWidth = 0;
    // Stream flag passed to the route-3 live-start request; it starts at the SIO_TYPE_VIDEO value
    // and nothing in this class changes it.
    private int flg_audio_video = IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO.getValue();
    // Decoded frame size reported by onShowVideo. Route-3 recording starts only when both values
    // are above zero, because startRecode is given them.
    private int videoWidth;
    private int videoHeight;
    // Counts tag-2 messages. It is pre-incremented before each switchToVlc call, so the first call
    // receives 1.
    private int shakeCount = 0;

    // Width-to-height ratio of the route-1 monitor in portrait: height = width / 1.44, so a 1080
    // px wide screen gives (int) 750.0 = 750.
    private double ratio = 1.44;

    // Credentials and device id for routes 1 to 3: segments 1 and 2 of the URI, and the first
    // segment with its prefix cut off.
    private String password;
    private String username;
    private String uid;

    // Set when initHicCameraConnection finds a HiCamera with the same uid in
    // IpCameraConstant.CameraList; while it stays false, a new camera is created and connected.
    private boolean isCamExist = false;
    // Drives the timer block at the end of onVideoRecordClicked. Route 0 takes it from the return
    // value of videoRecord, while routes 1 and 3 set it themselves.
    private boolean isRecording = false;
    // Starts true, so the first accepted flip on route 1 sets flip and mirror to 1, and on route 3
    // it sends mode values 1 then 2. Each accepted press inverts it.
    private boolean isSwitched = true;
    // Toggle state for onVoiceTalkClicked. stopLive reads it to decide whether to turn speaking
    // off or to stop listening. The push-to-talk touch listener does not change it.
    private boolean isSpeaking = false;

    // Video recording
    private String vrName; // Recording File Name

    // Target of the system-UI flags that toggleFullscreen sets.
    private LinearLayout vlcContainer;
    // HiCamera
    private HicCamera mHicCamera;
    // GL surface for route 1. initHicCamera hands it to the camera, and onConfigurationChanged
    // resizes it.
    private HicViewGLMonitor mMonitor;

    // Player route
    private int player;

    // VLC player
    private GestureDetector mGestureDetector;
    private VlcVideoPlayer mVlcVideoPlayer;

    // iCare Camera
    protected ProgressDialog progressDialog;
    // Singleton that initView takes for route 3. The route-3 methods use it directly, so initView
    // must have run before them.
    private IpCamManager mIpCamManager;
    private OpenGLCameraView glCameraView;

    // Connection loading indicator
    private CircleLoader circleLoader;

    // Hi Chip search
    private ListView list_video_online;
    // Created in searchVideo over file_list. onActivityResult and hicHandler call
    // notifyDataSetChanged on it, so searchVideo must run first.
    private VideoOnlineListAdapter list_adapter;

    // Filled from the 12549 IO-control reply after route-1 live view starts. Until that reply
    // arrives, onSwitchScreenClicked ignores presses.
    private VelreViaDefines.HI_P2P_S_DISPLAY display_param = null;

    // Hi Chip Option View
    private View searchTimeView;
    // Inflated without a parent in initVideoView and attached later as a footer of
    // list_video_online: loadingView while a search is pending, noResultView when no search is
    // possible or none was found.
    private View loadingView;
    private View noResultView;

    // Live Phase
    private boolean isLocked;
    // Values of mRecordingState. Route 1 moves between them only when play states 3 and 4 arrive
    // in hicHandler; route 3 moves between them inside onVideoRecordClicked.
    private final int RECORDING_STATUS_NONE = 0;
    private final int RECORDING_STATUS_ING = 2;
    // msg.what used for the play-state messages that callbackState posts to hicHandler.
    private final int HANDLE_MESSAGE_PLAY_STATE = -1879048191;
    private int mRecordingState = RECORDING_STATUS_NONE;
    // Request code used to start SearchSDCardVideoActivity. onActivityResult acts on resultCode
    // alone and does not check this code.
    public final int SEARCH_ACTIVITY_RESULT = 1;

    // Route-2 playback entries. hicHandler appends to this list, onActivityResult clears it, and
    // the adapter reads the same object, so the list instance is never replaced.
    private List<VelreViaDefines.HI_P2P_FILE_INFO> file_list = Collections
            .synchronizedList(new ArrayList<VelreViaDefines.HI_P2P_FILE_INFO>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Each route has a fixed segment layout. For hicrtsp, chkvideo and icarertsp, segments 1 to 7
    // are username, password, HicID, CameraID, ServerDomain, ServerPort and Token, and segment 8
    // (WebUrl) is optional. Fewer segments throw ArrayIndexOutOfBoundsException, and a non-numeric
    // port throws NumberFormatException. An unmatched scheme leaves player at its default 0.
    @Override
    protected void parseInfo(String scheme, String[] uriSplit) {
        super.parseInfo(scheme, uriSplit);
        if (scheme.equalsIgnoreCase("wdnrtsp")) {
            setContentView(R.layout.activity_fullscreen_vlc_player);
            player = 0;
            // The stream URL is the first segment minus its first 3 characters. wdnrtsp has six
            // mandatory segments and an optional WebUrl at index 6.
            urlToStream = uriSplit[0].substring(3);
            HicID = uriSplit[1];
            CameraID = uriSplit[2];
            ServerDomain = uriSplit[3];
            ServerPort = Integer.parseInt(uriSplit[4]);
            Token = uriSplit[5];
            if (uriSplit.length > 6) {
                WebUrl = uriSplit[6];
                // UserID is derived from WebUrl only when that segment is present; otherwise it
                // keeps its earlier value.
                UserID = accessUserID(WebUrl);
            }
        }

        if (scheme.equalsIgnoreCase("hicrtsp")) {
            setContentView(R.layout.activity_fullscreen_hic_player);
            player = 1;
            uid = uriSplit[0].substring(10);
            username = uriSplit[1];
            password = uriSplit[2];
            HicID = uriSplit[3];
            CameraID = uriSplit[4];
            ServerDomain = uriSplit[5];
            ServerPort = Integer.parseInt(uriSplit[6]);
            Token = uriSplit[7];
            if (uriSplit.length > 8) {
                WebUrl = uriSplit[8];
                UserID = accessUserID(WebUrl);
            }
        }

        if (scheme.equalsIgnoreCase("chkvideo")) {
            setContentView(R.layout.activity_video_online);
            player = 2;
            uid = uriSplit[0].substring(11);
            username = uriSplit[1];
            password = uriSplit[2];
            HicID = uriSplit[3];
            CameraID = uriSplit[4];
            ServerDomain = uriSplit[5];
            ServerPort = Integer.parseInt(uriSplit[6]);
            Token = uriSplit[7];
            if (uriSplit.length > 8) {
                WebUrl = uriSplit[8];
                UserID = accessUserID(WebUrl);
            }
        }

        if (scheme.equalsIgnoreCase("icarertsp")) {
            setContentView(R.layout.activity_fullscreen_icare_player);
            player = 3;
            uid = uriSplit[0].substring(12);
            username = uriSplit[1];
            password = uriSplit[2];
            HicID = uriSplit[3];
            CameraID = uriSplit[4];
            ServerDomain = uriSplit[5];
            ServerPort = Integer.parseInt(uriSplit[6]);
            Token = uriSplit[7];
            if (uriSplit.length > 8) {
                WebUrl = uriSplit[8];
                UserID = accessUserID(WebUrl);
            }
        }
    }

    // Routes 0, 1 and 3 set the verify buffer, create speech control with speech_handler, start
    // the TCP client on its own thread and then build the view. Route 2 opens no TCP link: it goes
    // straight to the camera and a search for today's recordings.
    @Override
    protected void init() {
        super.init();
        if (player == 3 || player == 1 || player == 0) {
            setVerifyBuf(HicID, CameraID, Token, UserID);
            mSpeechCallback = new SpeechCallback(speech_handler);
            mSpeechControl = new SpeechControl(mContext, mSpeechCallback);
            new Thread(mTcpClientConnection).start();
            initView();
        }

        if (player == 2) {
            // Order matters here. initHicCameraConnection sets mHicCamera, which searchVideo
            // reads, and initVideoView finds list_video_online, which searchVideo fills.
            initHicCameraConnection();
            initVideoView();
            searchVideo();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // if WDN RTSP
        if (player == 0) {
            // Touches on the container go to onTouch, which forwards them to mGestureDetector.
            SurfaceView mSurface = (SurfaceView) findViewById(R.id.vlc_surface);
            mVlcVideoPlayer = new VlcVideoPlayer(mSurface, urlToStream, this);
            mGestureDetector = new GestureDetector(this);
            FrameLayout fl = (FrameLayout) findViewById(R.id.vlc_container);
            fl.setOnTouchListener(this);
            fl.setLongClickable(true);
        }
        // If VelreVia Player
        if (player == 1) {
            // Controls stay locked until play state 0 reaches hicHandler.
            isLocked = true;

            mMonitor = (HicViewGLMonitor) findViewById(R.id.hic_monitor_live_view);
            int orientation = getResources().getConfiguration().orientation;
            // Only landscape is sized here. In portrait the layout size is kept until
            // onConfigurationChanged applies width / ratio.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                if (mMonitor == null) {
                    SmartLog.logi(TAG, "Null");
                } else {
                    SmartLog.logi(TAG, "Not null");
                }

                mMonitor.getLayoutParams().width = dm.widthPixels;
                mMonitor.getLayoutParams().height = dm.heightPixels;
            }

            // Connection Tips
            connTips.setText(R.string.connecting);
            circleLoader = (CircleLoader) findViewById(R.id.circleLoader);
            circleLoader.setVisibility(View.VISIBLE);

            // The camera connects first, and then the 30 s watchdog starts. If play state 0 has
            // not unlocked the controls by then, a timeout tip is posted.
            initHicCameraConnection();
            launchTimeoutDetector();
        }

        // If ICare Player
        if (player == 3) {
            this.isLocked = true;
            // The audio mode is switched to MODE_IN_COMMUNICATION before the route-3 camera
            // connects.
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            this.screenWidth = dm.widthPixels;

            mGestureDetector = new GestureDetector(this);

            glCameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics siz = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(siz);
                glCameraView.getLayoutParams().width = siz.widthPixels;
                glCameraView.getLayoutParams().height = siz.heightPixels;
            }

            // Connection Tips
            connTips.setText(R.string.connecting);
            circleLoader = (CircleLoader) findViewById(R.id.circleLoader);
            circleLoader.setVisibility(View.VISIBLE);

            // setContext is called on the singleton before it is stored. initP2PApi(uid) and
            // connect run before initICareCameraConnection, which fetches getP2pApi(uid) for the
            // GL view.
            IpCamManager.getInstance().setContext(mContext);
            mIpCamManager = IpCamManager.getInstance();
            if (mIpCamManager == null) {
                return;
            }
            mIpCamManager.initP2PApi(uid);
            mIpCamManager.connect(uid, password);
            initICareCameraConnection();
        }

        // Push-to-talk: a press starts talk and a release or cancel stops it. Returning false lets
        // the view process the event as well. Unlike onVoiceTalkClicked, this listener never
        // changes isSpeaking.
        voiceTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(23)
            public boolean onTouch(View v, MotionEvent event) {
                SmartLog.logd(TAG, "Action: " + event.getAction());
                switch (player) {
                    case 0:
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            talkStart();
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            talkStop();
                        }
                        break;
                    case 1:
                        // Route 1 stops listening before talk starts and starts listening again
                        // after talk stops. A release does nothing unless RECORD_AUDIO is granted.
                        if (mHicCamera != null && !isLocked) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                    SmartLog.logi(TAG, "开始");
                                    mHicCamera.stopListening();
                                    mHicCamera.startTalk();
                                    DataShow.showTip(mContext, R.string.voice_talk_start);
                                } else {
                                    requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},
                                            PERMISSION_REQUEST_VOICETALK);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP
                                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                    SmartLog.logi(TAG, "结束");
                                    mHicCamera.stopTalk();
                                    mHicCamera.startListening();
                                    DataShow.showTip(mContext, R.string.voice_talk_stop);
                                }
                            }
                        }
                        break;
                    case 3:
                        // For a dev_type "03" host on P2P type 1, a press sends a stop-audio
                        // request (command 5) and turns listening off. It then sends a talk start
                        // with codec 82 and 320 (command 6) and turns speaking on. A release
                        // undoes this: talk stop (7), speaking off, a stop-audio buffer on command
                        // 4, and listening on. Other P2P types only get the tip.
                        if (!isLocked) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                    if (ICareCamera.getHost(uid).dev_type.equals("03")) {
                                        if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                                            SmartLog.logi(TAG, "icare start speak");
                                            byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq
                                                    .createBuff(0);
                                            CMD_Head cmd_head2 = new CMD_Head(uid, 0, 5,
                                                    cmd_buff2);
                                            mIpCamManager.sendCmd(cmd_head2);
                                            mIpCamManager.listen(uid, false);
                                            byte[] cmd_buff = IoCtrl.SIoctrlTalkStartReq
                                                    .createBuff(0, CODECID_A_G711_A, 320);
                                            CMD_Head cmd_head = new CMD_Head(uid, 0, 6, cmd_buff);
                                            mIpCamManager.sendCmd(cmd_head);
                                            mIpCamManager.speak(uid, true);
                                        }
                                        DataShow.showTip(mContext, R.string.voice_talk_start);
                                    }
                                } else {
                                    requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO},
                                            PERMISSION_REQUEST_VOICETALK);
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_UP
                                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                    if (ICareCamera.getHost(uid).dev_type.equals("03")) {
                                        if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                                            SmartLog.logi(TAG, "icare stop speak");
                                            byte[] cmd_buff = IoCtrl.SIoctrlTalkStopReq
                                                    .createBuff(0);
                                            CMD_Head cmd_head = new CMD_Head(uid, 0, 7, cmd_buff);
                                            mIpCamManager.sendCmd(cmd_head);
                                            mIpCamManager.speak(uid, false);
                                            byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq
                                                    .createBuff(0);
                                            CMD_Head cmd_head2 = new CMD_Head(uid, 0, 4,
                                                    cmd_buff2);
                                            mIpCamManager.sendCmd(cmd_head2);
                                            mIpCamManager.listen(uid, true);
                                        }
                                        DataShow.showTip(mContext, R.string.voice_talk_stop);
                                    }
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    @TargetApi(23)
    public void onVoiceControlClicked(View view)
    {
        // Route 0 starts speech control directly. Routes 1 and 3 need unlocked controls and
        // RECORD_AUDIO; if the permission is missing, a granted result in
        // onRequestPermissionsResult starts speech control instead. The button is made unfocusable
        // before listening starts.
        switch (player) {
            case 0:
                mSpeechControl.startSpeechControl();
                break;
            case 1:
                if (mHicCamera != null && !isLocked) {
                    if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        voiceControl.setFocusableInTouchMode(false);
                        voiceControl.setFocusable(false);
                        mSpeechControl.startSpeechControl();
                    } else {
                        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICECONTROL);
                    }
                }
                break;
            case 3:
                if (!isLocked) {
                    if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        voiceControl.setFocusableInTouchMode(false);
                        voiceControl.setFocusable(false);
                        mSpeechControl.startSpeechControl();
                    } else {
                        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICECONTROL);
                    }
                }
                break;
        }
    }

    public void onVideoRecordClicked(View view)
    {
        // Route 1 only asks the camera to start or stop; its mRecordingState changes when play
        // states 3 and 4 come back. Route 3 updates the state here. A press while locked (or on
        // route 1 without a camera) returns before the timer block, so the timer is left
        // untouched.
        switch (player) {
            case 0:
                isRecording = mVlcVideoPlayer.videoRecord();
                break;
            case 1:
                if (mHicCamera != null && !isLocked) {
                    if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (mRecordingState == RECORDING_STATUS_NONE) {
                            // Each recording gets a new file name. vrName keeps it so the stop
                            // branch can pass the same file to the gallery scanner.
                            vrName = PathSettings.saveVideoFt();
                            mHicCamera.startRecording(vrName);
                            DataShow.showTip(mContext, R.string.record_video_start);
                            isRecording = true;
                        } else if (mRecordingState == RECORDING_STATUS_ING) {
                            mHicCamera.stopRecording();
                            DataShow.showTip(mContext, R.string.record_video_stop);
                            GalleryScanner.galleryAddPic(vrName, mContext);
                            isRecording = false;
                        }
                    } else {
                        DataShow.showTip(mContext, R.string.no_write_storage_permission);
                    }
                    break;
                }
                return;
            case 3:
                if (!isLocked) {
                    if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (mRecordingState == RECORDING_STATUS_NONE) {
                            vrName = PathSettings.saveVideoFt();
                            // With no known frame size the press is ignored: the state stays NONE
                            // and isRecording stays false, so the timer block below resets the
                            // timer.
                            if (videoWidth > 0 && videoHeight > 0) {
                                mRecordingState = RECORDING_STATUS_ING;
                                mIpCamManager.startRecode(uid, true, vrName, videoWidth, videoHeight);
                                DataShow.showTip(mContext, R.string.record_video_start);
                                isRecording = true;
                            }
                        } else if (mRecordingState == RECORDING_STATUS_ING) {
                            mRecordingState = RECORDING_STATUS_NONE;
                            // Stopping reuses startRecode with false and a zero size on the same
                            // vrName.
                            mIpCamManager.startRecode(uid, false, vrName, 0, 0);
                            DataShow.showTip(mContext, R.string.record_video_stop);
                            GalleryScanner.galleryAddPic(vrName, mContext);
                            isRecording = false;
                        }
                    } else {
                        DataShow.showTip(mContext, R.string.no_write_storage_permission);
                    }
                    break;
                }
                return;
        }

        // isRecording drives the on-screen recording timer: it restarts from zero when recording begins
        // and is reset and faded out when recording ends.
        if (isRecording) {
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setVisibility(View.VISIBLE);
            timer.start();
        } else {
            timer.stop();
            timer.setBase(SystemClock.elapsedRealtime());
            timer.startAnimation(animFadeOut);
            timer.setVisibility(View.INVISIBLE);
        }
    }

    public void onSnapShotClicked(View view)
    {
        // Route 1 grabs and saves the frame here, and reports success only when a frame exists and
        // BitmapUtil.save returns true. Route 3 only asks the GL view for a snapshot; the bitmap
        // comes back through onSnapshot.
        switch (player) {
            case 0:
                mVlcVideoPlayer.snapShot();
                break;
            case 1:
                if (mHicCamera != null && !isLocked) {
                    if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Bitmap frame = null;
                        String ssName = PathSettings.saveSnapShotFt();
                        if (mHicCamera != null)
                        {
                            frame = mHicCamera.getSnapshot();
                        }
                        if (frame != null && BitmapUtil.save(ssName, frame)) {
                            DataShow.showTip(mContext, R.string.snapshot_success);
                            GalleryScanner.galleryAddPic(ssName, mContext);
                        } else {
                            DataShow.showTip(mContext, R.string.snapshot_fail);
                        }
                    } else {
                        DataShow.showTip(mContext, R.string.no_write_storage_permission);
                    }
                }
                break;
            case 3:
                if (!isLocked) {
                    if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        glCameraView.snapShot();
                    } else {
                        DataShow.showTip(mContext, R.string.no_write_storage_permission);
                    }
                }
                break;
        }
    }

    public void onSetPointClicked(View view)
    {
        // Sends the "get" text command through executeCommand. Routes 1 and 3 first check
        // socketClient and show connection_off when it is closed.
        switch (player) {
            case 0:
                command = "get";
                executeCommand(command);
                break;
            case 1:
                if (socketClient.isClosed()) {
                    DataShow.showTip(mContext, R.string.connection_off);
                } else {
                    if (mHicCamera != null && !isLocked) {
                        command = "get";
                        executeCommand(command);
                    }
                }
                break;
            case 3:
                if (socketClient.isClosed()) {
                    DataShow.showTip(mContext, R.string.connection_off);
                } else {
                    if (!isLocked) {
                        command = "get";
                        executeCommand(command);
                    }
                }
                break;
        }
    }

    @TargetApi(23)
    public void onVoiceTalkClicked(View view)
    {
        // Toggle counterpart of the push-to-talk listener. isSpeaking picks the stop or start
        // sequence. Routes 1 and 3 use the same command pairs as the touch listener, and route 0
        // uses talkStart and talkStop.
        switch (player) {
            case 0:
                if (isSpeaking) {
                    if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        talkStop();
                        DataShow.showTip(mContext, R.string.voice_talk_stop);
                    }
                } else {
                    if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        talkStart();
                        DataShow.showTip(mContext, R.string.voice_talk_start);
                    } else {
                        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICETALK);
                    }
                }
                break;
            case 1:
                if (mHicCamera != null && !isLocked) {
                    if (isSpeaking) {
                        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            mHicCamera.stopTalk();
                            mHicCamera.startListening();
                            DataShow.showTip(mContext, R.string.voice_talk_stop);
                        }
                    } else {
                        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            mHicCamera.stopListening();
                            mHicCamera.startTalk();
                            DataShow.showTip(mContext, R.string.voice_talk_start);
                        } else {
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICETALK);
                        }
                    }
                }
                break;
            case 3:
                if (!isLocked) {
                    if (isSpeaking) {
                        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            if (ICareCamera.getHost(uid).dev_type.equals("03")) {
                                if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                                    SmartLog.logi(TAG, "停止说话，开始接收声音");
                                    byte[] cmd_buff = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
                                    CMD_Head cmd_head = new CMD_Head(uid, 0, 7, cmd_buff);
                                    mIpCamManager.sendCmd(cmd_head);
                                    mIpCamManager.speak(uid, false);
                                    byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                                    CMD_Head cmd_head2 = new CMD_Head(uid, 0, 4, cmd_buff2);
                                    mIpCamManager.sendCmd(cmd_head2);
                                    mIpCamManager.listen(uid, true);
                                }
                                DataShow.showTip(mContext, R.string.voice_talk_stop);
                            }
                        }
                    } else {
                        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                            if (ICareCamera.getHost(uid).dev_type.equals("03")) {
                                if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                                    SmartLog.logi(TAG, "停止接收声音，开始说话");
                                    byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                                    CMD_Head cmd_head2 = new CMD_Head(uid, 0, 5, cmd_buff2);
                                    mIpCamManager.sendCmd(cmd_head2);
                                    mIpCamManager.listen(uid, false);
                                    byte[] cmd_buff = IoCtrl.SIoctrlTalkStartReq.createBuff(0,
                                            CODECID_A_G711_A, 320);
                                    CMD_Head cmd_head = new CMD_Head(uid, 0, 6, cmd_buff);
                                    mIpCamManager.sendCmd(cmd_head);
                                    mIpCamManager.speak(uid, true);
                                }
                                DataShow.showTip(mContext, R.string.voice_talk_start);
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICETALK);
                        }
                    }
                }
                break;
        }
        // Only a press that could start or stop talking switches the state: none does while the
        // controls are locked or the microphone is not allowed.
        if ((player == 0 || !isLocked && (player != 1 || mHicCamera != null))
                && isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            // On route 3 with a dev_type other than "03", no command or tip is sent, but
            // isSpeaking still flips here as long as the controls are unlocked and the microphone
            // is allowed.
            isSpeaking = !isSpeaking;
            voiceTalk.setActivated(isSpeaking);
        }
    }

    public void onSwitchScreenClicked(View view)
    {
        // Route 1 writes one value to both flip and mirror and sends display_param with command
        // 12550; with isSwitched true, both fields become 1. Route 3 sends two video-mode requests
        // on command 880 for the host's channel: 1 then 2 when isSwitched is true, 0 then 3 when
        // it is false. Route 0 ignores the press.
        switch (player) {
            case 1:
                if (display_param != null && !isLocked) {
                    DataShow.showTip(mContext, R.string.flip);
                    display_param.u32Flip = isSwitched ? 1 : 0;
                    display_param.u32Mirror = isSwitched ? 1 : 0; // 图像修改

                    mHicCamera.sendIOCtrl(12550, display_param.parseContent());

                    isSwitched = isSwitched ? false : true;
                }
                break;
            case 3:
                if (!isLocked) {
                    DataShow.showTip(mContext, R.string.flip);
                    if (!isSwitched) {
                        byte[] cmddata = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
                                .parseContent(ICareCamera.getHost(uid).ch, (byte) 0);
                        CMD_Head cmd_head = new CMD_Head(uid, 0, 880,
                                cmddata);
                        mIpCamManager.sendCmd(cmd_head);
                        byte[] cmddata1 = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
                                .parseContent(ICareCamera.getHost(uid).ch, (byte) 3);
                        CMD_Head cmd_head1 = new CMD_Head(uid, 0, 880,
                                cmddata1);
                        mIpCamManager.sendCmd(cmd_head1);
                    } else {
                        byte[] cmddata = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
                                .parseContent(ICareCamera.getHost(uid).ch, (byte) 1);
                        CMD_Head cmd_head = new CMD_Head(uid, 0, 880,
                                cmddata);
                        mIpCamManager.sendCmd(cmd_head);
                        byte[] cmddata1 = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
                                .parseContent(ICareCamera.getHost(uid).ch, (byte) 2);
                        CMD_Head cmd_head1 = new CMD_Head(uid, 0, 880,
                                cmddata1);
                        mIpCamManager.sendCmd(cmd_head1);
                    }
                    isSwitched = isSwitched ? false : true;
                }
                break;
        }
    }

    private void initVideoView() {
        // The right button (which == 1) opens SearchSDCardVideoActivity to pick a time range, and
        // the range comes back in onActivityResult. connTips is bound from this layout because
        // route 2 never calls initView.
        PageViewLayout nb = (PageViewLayout) findViewById(R.id.title_top);
        nb.setTitle(getString(R.string.title_online_video));
        nb.setButton(1);
        nb.setRightBtnText(getString(R.string.search_btn));
        nb.setNavigationBarButtonListener(
                new PageViewLayout.NavigationBarButtonListener() {
                    @Override
                    public void OnNavigationButtonClick(int which) {
                        switch (which) {
                            case 1:
                                Intent intent = new Intent(CameraPlayer.this,
                                        SearchSDCardVideoActivity.class);
                                startActivityForResult(intent, SEARCH_ACTIVITY_RESULT);
                                break;
                        }
                    }
                });

        searchTimeView = getLayoutInflater()
                .inflate(R.layout.search_event_result, null);
        loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);
        noResultView = getLayoutInflater().inflate(R.layout.no_result, null);
        list_video_online = (ListView) findViewById(R.id.list_video_online);
        connTips = (TextView) findViewById(R.id.conn_tips);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the voice-control request is finished here. Every other code, voice-talk included,
        // goes to the base class. An empty grantResults, as after an interrupted request, counts
        // as denied.
        switch (requestCode) {
            case PERMISSION_REQUEST_VOICECONTROL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    voiceControl.setFocusableInTouchMode(false);
                    voiceControl.setFocusable(false);
                    mSpeechControl.startSpeechControl();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Route 1 in portrait uses ratio: 1080 / 1.44 gives 750 px. Route 3 in portrait uses
        // integer 16:9: 1080 * 9 / 16 = 9720 / 16 = 607. In landscape, both routes fill the
        // display metrics.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (player == 1) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mMonitor.getLayoutParams().width = dm.widthPixels;
                mMonitor.getLayoutParams().height = dm.heightPixels;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mMonitor.getLayoutParams().width = dm.widthPixels;
                mMonitor.getLayoutParams().height = (int) (dm.widthPixels / ratio);
            }
        }
        if (player == 3) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                glCameraView.getLayoutParams().width = dm.widthPixels;
                glCameraView.getLayoutParams().height = dm.heightPixels;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                glCameraView.getLayoutParams().width = dm.widthPixels;
                glCameraView.getLayoutParams().height = dm.widthPixels * 9 / 16;
            }
        }
    }

    private void searchVideo() {
        // The search covers today from local midnight to now: hour, minute and second are zeroed
        // in the default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Both footers are removed before one is added, so repeated searches leave exactly one
        // footer. removeFooterView on a view that is not attached just returns false.
        list_video_online.removeFooterView(noResultView);
        list_video_online.removeFooterView(loadingView);
        list_video_online.addFooterView(loadingView);
        // The header is added only once, which getHeaderViewsCount checks.
        if (list_video_online.getHeaderViewsCount() == 0)
            list_video_online.addHeaderView(searchTimeView);

        list_adapter = new VideoOnlineListAdapter(mContext, file_list);
        // With no camera, or a connect state other than 4 (the logged-in value in
        // receiveSessionState), the loading footer is swapped for the no-result footer.
        if (mHicCamera == null || (mHicCamera.getConnectState() != 4))
        {
            list_video_online.removeFooterView(noResultView);
            list_video_online.removeFooterView(loadingView);
            list_video_online.addFooterView(noResultView);
        }

        list_video_online.setAdapter(list_adapter);
        list_video_online.setOnItemClickListener(this);

        // The label shows today's day and the current time.
        String timeStr = CameraTools
                .sdfTimeDay(System.currentTimeMillis())
                + " - "
                + CameraTools.sdfTimeSec(System.currentTimeMillis());
        TextView txtSearchTime = (TextView) searchTimeView
                .findViewById(R.id.txtSearchTimeDuration);
        txtSearchTime.setText(timeStr);
        if (mHicCamera != null) {
            // Command 16729 is sent when the camera reports support for it, otherwise 8193.
            // hicHandler parses both replies in the same branch.
            if (mHicCamera
                    .getCommandFunction(16729))
                mHicCamera.sendIOCtrl(
                        16729,
                        VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0,
                                cal.getTimeInMillis(),
                                System.currentTimeMillis(), (byte) 0));
            else
                mHicCamera.sendIOCtrl(8193,
                        VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0,
                                cal.getTimeInMillis(),
                                System.currentTimeMillis(), (byte) 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, and then the intent must carry a "data" bundle with START
        // TIME and END TIME in milliseconds. list_adapter must already exist, which searchVideo in
        // init ensures.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getBundleExtra("data");
            long startTime = bundle.getLong("START TIME");
            long endTime = bundle.getLong("END TIME");

            if (mHicCamera != null) {
                if (mHicCamera.getCommandFunction(16729))
                    mHicCamera.sendIOCtrl(16729,
                            VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime, endTime, (byte) 0));
                else
                    mHicCamera.sendIOCtrl(8193,
                            VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime, endTime, (byte) 0));
            }

            list_video_online.removeFooterView(noResultView);
            list_video_online.removeFooterView(loadingView);
            list_video_online.addFooterView(loadingView);
            if (list_video_online.getHeaderViewsCount() == 0)
                list_video_online.addHeaderView(searchTimeView);

            // Clearing after the request has gone out cannot mix old and new entries. Replies are
            // appended only in hicHandler.handleMessage, which runs on this main thread after the
            // method returns.
            file_list.clear();
            list_adapter.notifyDataSetChanged();
            String timeStr = CameraTools.sdfTimeSec(startTime)
                    + " - " + CameraTools.sdfTimeSec(endTime);
            TextView txtSearchTime = (TextView) searchTimeView
                    .findViewById(R.id.txtSearchTimeDuration);
            txtSearchTime.setText(timeStr);
            if (mHicCamera != null)
                mHicCamera.registerIOSessionListener(this);
        }
    }

    protected void initHicCameraConnection() {
        // A camera is reused when IpCameraConstant.CameraList holds one with exactly the same uid.
        // Otherwise a new one is created, stored through saveInCameraList and connected. In both
        // cases initHicCamera then attaches the listeners.
        for (HicCamera camera : IpCameraConstant.CameraList) {
            if (camera.getUid().equals(uid)) {
                mHicCamera = camera;
                isCamExist = true;
                break;
            }
        }

        if (!isCamExist) {
            HicCamera camera = new HicCamera(this, uid, username, password);
            camera.saveInCameraList();
            mHicCamera = camera;
            mHicCamera.connect();
        }

        initHicCamera();
    }

    private void initHicCamera() {
        // Every route registers for IO-control data. Only route 1 also takes play-state callbacks
        // and binds the monitor, which needs the mMonitor that initView set.
        mHicCamera.registerIOSessionListener(this);
        if (player == 1) {
            mHicCamera.registerPlayStateListener(this);
            mMonitor.setOnTouchListener(this);
            mMonitor.setCamera(mHicCamera);
            mHicCamera.setLiveShowMonitor(mMonitor);
        }
    }

    protected void initICareCameraConnection() {
        // A host record for uid is added unless one exists, comparing case-insensitively. Its
        // platform is "ppcs" for P2P type 1 and "other" otherwise, and an exception while building
        // it is printed and skipped. The GL view then receives frames from the uid's P2P API and
        // is sized to 16:9 of screenWidth, for example 1080 x 607.
        boolean duplicated = false;
        for (HostDevBean host : ICareCamera.mHostDatas) {
            if (uid.equalsIgnoreCase(host.did)) {
                duplicated = true;
                break;
            }
        }

        if (!duplicated) {
            try {
                HostDevBean dev = new HostDevBean(uid, password, username, "03");
                if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                    dev.setPlatForm("ppcs");
                } else {
                    dev.setPlatForm("other");
                }
                ICareCamera.mHostDatas.add(dev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIpCamManager.setRealLiveInfoInterface(uid, this);
        mIpCamManager.useHardWayDecode(this.uid, 1);

        Base_P2P_Api base_p2p_api = mIpCamManager.getP2pApi(uid);
        base_p2p_api.setFrameChangeInterface(glCameraView);
        glCameraView.initView(base_p2p_api);
        glCameraView.setOpenGLCamraInterface(this);
        glCameraView.setAutoSize(this.screenWidth, this.screenWidth * 9 / 16, true);
        glCameraView.setOnTouchListener(this);
    }

    private static HostDevBean getHost(String did) {
        // Exact-match lookup in ICareCamera.mHostDatas that skips null entries. It returns null
        // for an unknown did, and onConnect and icareHandler then drop the event.
        HostDevBean host = null;
        for (HostDevBean h : ICareCamera.mHostDatas) {
            if (h != null && h.did.equals(did)) {
                host = h;
                break;
            }
        }
        return host;
    }

    // Only the online state (2) counts as usable
    private boolean checkHostState(Context context, HostDevBean host) {
        // online is 1 while a P2P type 1 login is pending (onConnect), 2 after a successful login
        // or when the P2P type is not 1, and 3 after a failed login (icareHandler case 16).
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            return false;
        } else if (host.online == 3) {
            return false;
        } else if (host.online == 0) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Route 0 creates the player on every resume because onPause releases it.
        if (player == 0) {
            mVlcVideoPlayer.createPlayer();
        }

        if (player == 1) {
            if (mHicCamera != null) {
                mHicCamera.startLiveShow(1, mMonitor);
            }
        }

        if (player == 2) {
            if (mHicCamera != null) {
                mHicCamera.registerIOSessionListener(this);
            }
        }

        // Start ICare live.
        if (player == 3) {
            // Route 3 registers this activity as the IpCamInterFace before starting video. For P2P
            // type 1, liveStart sends nothing until the host is online (2); if login has not
            // finished, the login reply in icareHandler calls liveStart later. Other types read
            // and render video directly.
            mIpCamManager.setIpCamInterFace(this);
            if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                liveStart();
            } else {
                mIpCamManager.readVideo(uid, true, (byte) 0, (byte) 0);
                glCameraView.startVideo(mIpCamManager.getP2pApi(uid), false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (player == 0) {
            mVlcVideoPlayer.releasePlayer();
        }

        if (player == 1) {
            if (mHicCamera != null) {
                // The live show is stopped only once it is unlocked, that is after play state 0.
                // The listeners are removed in either case.
                if (!isLocked)
                    mHicCamera.stopLiveShow();
                mHicCamera.unregisterPlayStateListener(this);
                mHicCamera.unregisterIOSessionListener(this);
            }
        }

        if (player == 2) {
            if (mHicCamera != null) {
                mHicCamera.unregisterIOSessionListener(this);
            }
        }

        if (player == 3) {
            // stopLive runs while the interface is still set, and the interface is cleared
            // afterwards.
            stopLive();
            mIpCamManager.setIpCamInterFace(null);
        }
    }

    @Override
    protected void onBackOrHomeKeyClicked() {
        super.onBackOrHomeKeyClicked();
        // isFirstDirectLaunch is a nullable Boolean, and null does nothing. When it is true on
        // route 3 and a GL view exists, GL is released, everything in IpCamManager is
        // uninitialised and the process is killed. False only logs.
        if (isFirstDirectLaunch != null) {
            if (isFirstDirectLaunch) {
                SmartLog.logd(TAG, "在app没有启动情况下启动");
                if (player == 3) {
                    if (glCameraView != null) {
                        glCameraView.releaseGl();
                        mIpCamManager.unInitAll();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } else {
                SmartLog.logd(TAG, "在app启动情况下启动");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Route 2 is left out of the webView destroy call.
        if (player == 0 || player == 1 || player == 3)
            webView.destroy();

        releaseCameraPlayer();
    }

    public void releaseCameraPlayer() {
        // Route 3 has no branch here; its stream is stopped in onPause through stopLive.
        if (player == 0) {
            mVlcVideoPlayer.releasePlayer();
        }

        if (player == 1) {
            if (mHicCamera != null) {
                mHicCamera.stopLiveShow();
                mHicCamera.stopListening();
            }
        }

        if (player == 2) {
            if (mHicCamera != null) {
                mHicCamera.unregisterIOSessionListener(this);
            }
        }
    }

    @Override
    public void hearShake() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Routes 0 and 3 feed every event to the gesture detector and consume it by returning
        // true. Other routes, such as route 1's monitor, get false and handle the touch
        // themselves.
        switch (player) {
            case 0:
                mGestureDetector.onTouchEvent(event);
                return true;
            case 3:
                mGestureDetector.onTouchEvent(event);
                return true;
        }
        return false;
    }

    @Override
    protected void onMainMessageReceived(Message msg)
    {
        super.onMainMessageReceived(msg);
        String result;
        // Two bundle keys are checked independently. "connect" carries a status word for connTips,
        // where "livevideo" calls postShowVideoAction. "message" carries a reply whose first byte
        // is a tag: 0 is plain text, 1 a preset list, 2 a stream switch.
        if (msg.getData().get("connect") != null) {
            result = msg.getData().get("connect").toString();
            // The words are compared ignoring case, and an unknown word changes nothing.
            if (result.equalsIgnoreCase("error"))
                connTips.setText(R.string.network_connection_fail);
            else if (result.equalsIgnoreCase("timeout"))
                connTips.setText(R.string.network_connection_timeout);
            else if (result.equalsIgnoreCase("connecting"))
                connTips.setText(R.string.connecting);
            else if (result.equalsIgnoreCase("livevideo"))
                postShowVideoAction();
        }
        Object norm_message;
        if ((norm_message = msg.getData().get("message")) != null) {
            result = norm_message.toString();
            // The bytes come from the default-charset encoding. A label's length byte therefore
            // counts encoded bytes, as info.getBytes() does in onPrelocationEdit.
            byte[] resArr = result.getBytes();
            int tag = resArr[0];

            switch (tag) {
                case 0:
                    infoTips.setText(result);
                    break;
                case 1: // [TAG][COUNT] followed by [KEY][LENGTH][CONTENT] entries
                    locResults.clear();
                    int numOfPoints = resArr[1];
                    // Example: bytes [1, 2, 0, 3, 'a', 'b', 'c', 1, 2, 'x', 'y'] first give key 0
                    // with "abc" (length at 3, content at 4 to 6). Then lengthIndex = 3 + 3 + 2 =
                    // 8 and contentIndex = 3 + 4 + 2 = 9, so byte 7 gives key 1 with "xy". The
                    // result is {"0": "abc", "1": "xy"}.
                    int lengthIndex = 3, contentIndex = 4;
                    for (int i = 0; i < numOfPoints; i++) {
                        // A negative length, or one that runs past the end, stops the loop.
                        // Entries read so far are kept and still shown.
                        if (lengthIndex >= resArr.length || resArr[lengthIndex] < 0
                                || contentIndex + resArr[lengthIndex] > resArr.length) {
                            break;
                        }
                        String content = new String(resArr, contentIndex, resArr[lengthIndex]);
                        // The key is the raw signed key byte as text, the same form that
                        // String.valueOf(index) produces in onPrelocationAction.
                        locResults.put(String.valueOf(resArr[contentIndex - 2]), content);
                        contentIndex = resArr[lengthIndex] + contentIndex + 2;
                        lengthIndex = resArr[lengthIndex] + lengthIndex + 2;
                    }
                    mPrelocationAlertDialog.showAlertDialog(locResults);
                    break;
                case 2:
                    String[] vlcArr;
                    // shakeCount is incremented first, so switchToVlc receives 1, 2 and so on. The
                    // returned array supplies indexes 1, 2 and 5 to the verify buffer, plus an
                    // optional WebUrl at 6. HicID, CameraID and Token are not reassigned.
                    vlcArr = mVlcVideoPlayer.switchToVlc(++shakeCount, result);
                    if (vlcArr.length > 6) {
                        WebUrl = vlcArr[6];
                        UserID = accessUserID(WebUrl);
                    }
                    setVerifyBuf(vlcArr[1], vlcArr[2], vlcArr[5], UserID);
                    reconnectTcp();
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(23)
    private void postShowVideoAction() {
        // Reached through "livevideo". It unlocks the controls and hides the tip and loader. With
        // RECORD_AUDIO granted and a dev_type "03" host, it starts listening, and P2P type 1 first
        // gets a stop-audio buffer on command 4, as at the end of talk. Without the permission it
        // requests it under the voice-talk code.
        isLocked = false;
        connTips.setVisibility(View.INVISIBLE);
        circleLoader.setVisibility(View.INVISIBLE);
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            if (ICareCamera.getHost(uid).dev_type.equals("03")) {
                if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                    SmartLog.logi(TAG, "Start listening...");
                    byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                    CMD_Head cmd_head2 = new CMD_Head(uid, 0, 4, cmd_buff2);
                    mIpCamManager.sendCmd(cmd_head2);
                }
                mIpCamManager.listen(uid, true);
            }
        } else {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_VOICETALK);
        }
    }

    @Override
    protected void cmdExecTimeout() {
        super.cmdExecTimeout();
        // The buffer is rebuilt from the HicID, CameraID, Token and UserID fields. A tag-2 switch
        // never assigns the first three, so after a timeout the values from parseInfo are used
        // again.
        setVerifyBuf(HicID, CameraID, Token, UserID);
        reconnectTcp();
    }

    @Override
    public void onPrelocationEdit(int index, String info) {
        // The tip shows index + 1, so slot 0 appears as 1.
        infoTips.setText("您已选择点位" + (index + 1) + "为定位：" + info);
        command = "dw:" + (char) index + (char) info.getBytes().length + info;
        executeCommand(command);
    }

    @Override
    public void onPrelocationAction(int index) {
        String location = "正在转动至：" + locResults.get(String.valueOf(index));
        DataShow.showTip(mContext, location);
        command = "zd:" + (char) index;
        executeCommand(command);
    }

    @Override
    public void controlPTZ(IpCameraConstant.FLING_TYPE type) {
        // The base handling runs first on every route. Route 3 maps up, down, left and right to
        // controlPTZ codes 1, 2, 3 and 6. Route 0 only logs, and other fling types send nothing
        // here.
        super.controlPTZ(type);
        if (player == 0) {
            SmartLog.logi(TAG, "VLC fling camera");
        }
        if (player == 3) {
            SmartLog.logi(TAG, "ICARE fling camera with " + type);
            if (type == IpCameraConstant.FLING_TYPE.O_UP) {
                mIpCamManager.controlPTZ(uid, 1);
            }
            if (type == IpCameraConstant.FLING_TYPE.O_DOWN) {
                mIpCamManager.controlPTZ(uid, 2);
            }
            if (type == IpCameraConstant.FLING_TYPE.O_LEFT) {
                mIpCamManager.controlPTZ(uid, 3);
            }
            if (type == IpCameraConstant.FLING_TYPE.O_RIGHT) {
                mIpCamManager.controlPTZ(uid, 6);
            }
        }
    }

    @SuppressWarnings("unused")
    private void toggleFullscreen(boolean fullscreen) {
        // Only the FLAG_FULLSCREEN bit is set with |= or cleared with &= ~, so other window flags
        // keep their values. The immersive system-UI flags are applied to vlcContainer only when
        // entering fullscreen.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            vlcContainer.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    private void launchTimeoutDetector() {
        // A one-shot Timer. After 30000 ms its own thread checks isLocked, and if video has still
        // not unlocked the controls, it sends "timeout", the word that onMainMessageReceived maps
        // to network_connection_timeout.
        Timer timeoutDetectorTimer = new Timer();
        TimerTask timeoutDetectorTask = new TimerTask() {
            @Override
            public void run()
            {
                if (isLocked)
                {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("connect", "timeout");
                    msg.setData(data);
                    uHandler.sendMessage(msg);
                }
            }
        };
        timeoutDetectorTimer.schedule(timeoutDetectorTask, 30000L);
    }

    /* Hi Chip SDK */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header rows are subtracted so pos indexes file_list. A click on the header or a footer
        // is ignored.
        int pos = position - list_video_online.getHeaderViewsCount();
        if (pos >= 0 && pos < file_list.size()) {
            playbackRecording(pos);
        }
    }

    private void playbackRecording(int position)
    {
        // Passes the uid, the start time as SDK bytes under "st", and the start and end in
        // milliseconds. pb_time is the duration, so 10:00:00 to 10:05:00 gives 300000. Nothing
        // happens without mHicCamera, and position must be a valid file_list index, which
        // onItemClick checks.
        if (mHicCamera != null)
        {
            VelreViaDefines.HI_P2P_FILE_INFO file_info = file_list.get(position);
            Bundle extras = new Bundle();
            extras.putString("uid", mHicCamera.getUid());
            byte[] b_startTime = file_info.sStartTime.parseContent();
            extras.putByteArray("st", b_startTime);
            long startTimeLong = file_info.sStartTime.getTimeInMillis();
            long endTimeLong = file_info.sEndTime.getTimeInMillis();
            long pbtime = endTimeLong - startTimeLong;
            extras.putLong("pb_time", pbtime);
            extras.putLong("VIDEO START TIME", startTimeLong);
            extras.putLong("VIDEO END TIME", endTimeLong);
            Intent intent = new Intent();
            intent.putExtras(extras);
            intent.setClass(this, PlaybackOnlineActivity.class);
            startActivity(intent);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler hicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // IO control data
                case -1879048189:
                    // Only replies with status 0 are handled; the rest are dropped.
                    if (msg.arg2 == 0)
                    {
                        byte[] data = msg.getData().getByteArray("data");
                        switch (msg.arg1)
                        {
                            // Display (flip / mirror) parameters
                            case 12549:
                                display_param = new VelreViaDefines.HI_P2P_S_DISPLAY(data);
                                break;
                            // Playback file list
                            case 16729:
                            case 8193:
                                // As read here, byte 8 is a flag and byte 9 the entry count.
                                // Entries start at byte 12, one every sizeof() bytes, and only the
                                // first 24 bytes of each are parsed. A reply shorter than 12 bytes
                                // is ignored. The count is a signed byte, so values above 127 read
                                // as negative and add nothing.
                                if (data.length >= 12)
                                {
                                    byte flag = data[8];
                                    int cnt = data[9];
                                    list_video_online.setVisibility(View.GONE);
                                    if (cnt > 0)
                                    {
                                        for (int i = 0; i < cnt; i++)
                                        {
                                            int pos = 12;
                                            int size = VelreViaDefines.HI_P2P_FILE_INFO
                                                    .sizeof();
                                            // Stops at the first entry whose 24 bytes would run
                                            // past the array. With stride S, entry i needs 12 + i
                                            // * S + 24 bytes, so the second entry needs 36 + S.
                                            if (i * size + pos + 24 > data.length)
                                            {
                                                break;
                                            }
                                            byte[] t = new byte[24];
                                            System.arraycopy(data, i * size + pos, t, 0,
                                                    24);
                                            VelreViaDefines.HI_P2P_FILE_INFO file_info = new
                                                    VelreViaDefines.HI_P2P_FILE_INFO(t);
                                            file_list.add(file_info);
                                        }
                                        list_adapter.notifyDataSetChanged();
                                    }
                                    list_video_online.setVisibility(View.VISIBLE);
                                    if (file_list != null && file_list.size() > 0)
                                    {
                                        list_video_online.removeFooterView(loadingView);
                                        list_video_online.removeFooterView(noResultView);
                                    }
                                    // When flag is 1, both footers are removed, and if no file has
                                    // arrived at all, the no-result footer is added.
                                    if (flag == 1)
                                    {
                                        list_video_online.removeFooterView(loadingView);
                                        list_video_online.removeFooterView(noResultView);
                                        if (file_list != null && file_list.size() <= 0)
                                        {
                                            list_video_online.removeFooterView(searchTimeView);
                                            list_video_online.removeFooterView(loadingView);
                                            list_video_online.addFooterView(noResultView);
                                        }
                                    }
                                }
                        }
                    }
                    break;
                case HANDLE_MESSAGE_PLAY_STATE:
                    int command = msg.getData().getInt("command");
                    switch (command) {
                        // Live monitor started
                        case 0:
                            // On route 1, state 0 ends the connecting phase: the tips are hidden,
                            // listening starts, the display parameters are requested with command
                            // 12549 (the reply is parsed above), and the controls are unlocked.
                            if (player == 1) {
                                connTips.setVisibility(View.INVISIBLE);
                                circleLoader.setVisibility(View.INVISIBLE);
                                mHicCamera.startListening();
                                mHicCamera.sendIOCtrl(12549, null);
                                isLocked = false;
                            }
                            break;
                        // Recording started
                        case 3:
                            mRecordingState = RECORDING_STATUS_ING;
                            break;
                        // Recording stopped
                        case 4:
                            mRecordingState = RECORDING_STATUS_NONE;
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void receiveIOCtrlData(HiCamera camera, int commandType, byte[] data, int status)
    {
        // The identity check ignores replies from other cameras. The data is moved into a Message
        // for hicHandler, with arg1 holding the command type and arg2 the status, so parsing runs
        // on the main thread.
        if (camera == mHicCamera)
        {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            Message msg = hicHandler.obtainMessage();
            msg.what = -1879048189;
            msg.obj = camera;
            msg.arg1 = commandType;
            msg.arg2 = status;
            msg.setData(bundle);
            hicHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveSessionState(HiCamera camera, int state)
    {
        // When this camera logs in (4), route 2 adds it to IpCameraConstant.CameraList and route 1
        // starts the live show. State 0 from any camera, not only mHicCamera, posts the "error"
        // connect word.
        SmartLog.logi(TAG, "Camera : " + camera + ", Status: " + state);
        // 4: logged in, 0: disconnected
        if (state == 4 && camera == mHicCamera)
        {
            if (player == 2) {
                IpCameraConstant.CameraList.add(mHicCamera);
            }
            if (player == 1) {
                mHicCamera.startLiveShow(1, mMonitor);
            }
        }
        if (state == 0) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("connect", "error");
            msg.setData(data);
            uHandler.sendMessage(msg);
        }
    }

    @Override
    public void callbackPlayUTC(HiCamera camera, int time)
    {
    }

    /*
     * Callback state
     */
    @Override
    public void callbackState(HiCamera camera, int state, int width, int height)
    {
        SmartLog.logi(TAG, "Camera : " + camera + ", Status: " + state + ", Width: " + width + ", Height: " + height);
        // Only mHicCamera's states are posted. The state becomes the "command" that hicHandler
        // switches on under HANDLE_MESSAGE_PLAY_STATE.
        if (camera == mHicCamera)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("command", state);
            bundle.putInt("width", width);
            bundle.putInt("height", height);

            Message msg = hicHandler.obtainMessage();
            msg.what = HANDLE_MESSAGE_PLAY_STATE;
            msg.setData(bundle);
            hicHandler.sendMessage(msg);
        }
    }

    /*
     * iCam Code
     */
    private void liveStart() {
        // Nothing is sent unless the host is online (2). First, setCamFpsBps gets 15 fps, bitrate
        // 256, quality 1 and timezone 0. Then a live-start request goes out on command 1 with
        // flg_audio_video; icareHandler's case 2 then turns on video reading.
        if (checkHostState(this, ICareCamera.getHost(uid))) {
            int stream = IoCtrl.ENUM_STREAM_RESOLUTION.STREAM_FIRST.getValue();// 主码流
            // This second assignment is the one used, so the STREAM_SECOND value goes to both
            // calls below.
            stream = IoCtrl.ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue();// 子码流

            int FrameRate = 15;
            int BitRate = 256;
            int Quality = 1;
            int sTimeZone = 0;
            mIpCamManager.setCamFpsBps(uid, FrameRate, BitRate, Quality, sTimeZone, stream);

            if (checkHostState(this, ICareCamera.getHost(uid))) {
                byte[] cmd_buff = IoCtrl.SIoctrlStartLiveReq.createBuff(stream,
                        flg_audio_video, 0);
                CMD_Head cmd_head = new CMD_Head(uid, 0,
                        1, cmd_buff);
                mIpCamManager.sendCmd(cmd_head);
            }
        }
    }

    private void stopLive() {
        // Video reading stops first. P2P type 0 sends an AV-stream request (1001, 767) only while
        // the host is online, and other types send a stop-live request on command 3.
        mIpCamManager.readVideo(uid, false, (byte) 0, (byte) 0);
        if (mIpCamManager.getP2PTypeByID(uid) == 0) {
            if (ICareCamera.getHost(uid).online == 2) {
                CMD_Head cmd_head = new CMD_Head(uid, 1001,
                        767,
                        AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(0));
                mIpCamManager.sendCmd(cmd_head);
            }
        } else {
            byte[] cmd_buff = IoCtrl.SIoctrlStopLiveReq
                    .createBuff(0);
            CMD_Head cmd_head = new CMD_Head(uid, 0, 3, cmd_buff);
            mIpCamManager.sendCmd(cmd_head);
        }
        // For dev_type "03", the audio side is closed according to isSpeaking. Either speaking is
        // turned off, or, while the host is online, listening is stopped, with a stop-audio buffer
        // on command 5 first for P2P type 1.
        if (ICareCamera.getHost(uid).dev_type.equals("03")) {
            if (isSpeaking) {
                SmartLog.logi(TAG, "Stop audio with current state: Speaking");
                mIpCamManager.speak(uid, false);
            } else {
                SmartLog.logi(TAG, "Stop audio with current state: Listening");
                if (checkHostState(this, ICareCamera.getHost(uid))) {
                    if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                        byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq
                                .createBuff(0);
                        CMD_Head cmd_head2 = new CMD_Head(uid, 0, 5,
                                cmd_buff2);
                        mIpCamManager.sendCmd(cmd_head2);
                    }
                    mIpCamManager.listen(uid, false);
                }
            }
        }
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // ret_Connect 0 and 1 become the "error" and "connecting" connect words. On 2, a P2P type
        // 1 host is marked 1 and sent a login with its password on command 16; the reply sets 2 or
        // 3 in icareHandler. Other types are marked online (2) at once. Events for an unknown did
        // are dropped.
        if(p2p_action_response != null){
            String did = p2p_action_response.did;

            HostDevBean host = getHost(did);
            if (host == null) return;
            Message msg = new Message();
            Bundle data = new Bundle();

            switch(p2p_action_response.ret_Connect){
                case 0://Device Disconnected...
                    SmartLog.logd(TAG, "Device Disconnected...");
                    data.putString("connect", "error");
                    msg.setData(data);
                    uHandler.sendMessage(msg);
                    break;
                case 1://Connecting...
                    SmartLog.logd(TAG, "Connecting...");
                    data.putString("connect", "connecting");
                    msg.setData(data);
                    uHandler.sendMessage(msg);
                    break;
                case 2://Device Online
                    if (mIpCamManager.getP2PTypeByID(uid) == 1) {
                        host.online = 1;
                        CMD_Head cmd_head = new CMD_Head(did, 0,
                                16, IoCtrl.SLOGINReq
                                .createBuff(host.pw.getBytes()));
                        mIpCamManager.sendCmd(cmd_head);
                    } else {
                        if (did.equals(uid)) {
                            SmartLog.logi(TAG, "ONLINE...");
                        }
                        host.online = 2;
                    }
                    break;
            }

        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response)
    {
        // Only the first ioCtrlType becomes msg.what. The response bytes and did travel in the
        // bundle, so icareHandler can look up the host on the main thread.
        if (p2p_action_response != null)
        {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message message = icareHandler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            icareHandler.sendMessage(message);
        }
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {

    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {

    }

    @Override
    public void onInitMp4Res(int res) {
        SmartLog.logi(TAG, "Initialize MP4");
        // res 1 is logged as success and any other value as failure.
        if (res == 1) {
            SmartLog.logi(TAG, "Initialize mp4 success");
        } else {
            SmartLog.logi(TAG, "Initialize mp4 failed");
        }
    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, int onlines, int kbs) {

    }

    @Override
    public void onDecodFail(String uid) {
        SmartLog.logi(TAG, uid + "Decode failed !!!!!!!!!!!!!!!");
    }

    @Override
    public void onScale(float scale) {
        SmartLog.logi(TAG, "SCALE: " + scale);
    }

    @Override
    public void onScaleFinish() {

    }

    @Override
    public void onShowVideo(int v_width, int v_height) {
        // Stores the frame size that route-3 recording needs, then posts the "livevideo" connect
        // word, which onMainMessageReceived answers with postShowVideoAction.
        videoWidth = v_width;
        videoHeight = v_height;
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("connect", "livevideo");
        msg.setData(data);
        uHandler.sendMessage(msg);
        SmartLog.logi(TAG, "onShowVideo width: " + v_width + ", height: " + v_height);
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        // Result of glCameraView.snapShot on route 3. The bitmap is written under a new snapshot
        // file name and added to the gallery when the save condition reports success.
        String fileName = PathSettings.saveSnapShotFt();
        BitmapUtil.save(fileName, bitmap);
        if (bitmap != null && BitmapUtil.save(fileName, bitmap)) {
            SmartLog.logi(TAG, "Snapshot success");
            GalleryScanner.galleryAddPic(fileName, mContext);
        } else {
            SmartLog.logi(TAG, "Snapshot fail");
        }
    }

    @Override
    public void openGLClick(View view, String uid)
    {

    }

    @Override
    public void openGLLongClick(final View view, final String uid) {

    }

    @SuppressLint("NewApi")
    private Handler icareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Decodes the command replies that onCmdIn forwards. Integers are little-endian 4-byte
            // values, so bytes 01 00 00 00 read as 1. Replies for a did with no host record are
            // dropped.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            HostDevBean host = getHost(did);
            if (host == null) return;

            switch (msg.what) {
                case 16://Login response
                    int login_res = DataTransUtil.byteArrayToInt_Little(data, 0);
                    // 0 means the login succeeded: the host goes online (2) and liveStart runs.
                    // Any other value marks the host 3, which checkHostState rejects.
                    if (login_res == 0) {
                        host.online = 2;
                        liveStart();
                    } else {
                        host.online = 3;
                    }
                    break;
                case 2://Live start response
                    // Width and height sit at offsets 4 and 8 and are only logged. At least 16
                    // bytes must be present before video reading is turned on.
                    if (data != null && data.length >= 16) {
                        int VideoWidth = DataTransUtil
                                .byteArrayToInt_Little(data, 4);
                        int VideoHeight = DataTransUtil
                                .byteArrayToInt_Little(data, 8);
                        SmartLog.logi(TAG, "VideoWidth:" + VideoWidth + " -- VideoHeight:"+ VideoHeight);
                        mIpCamManager.readVideo(uid, true, (byte) 0, (byte) 0);
                    }
                    break;
                case 803:
                    // Byte 5 is read as a signed value and only logged.
                    int maxline = data[5];
                    SmartLog.logi(TAG, "Connect Stream: " + maxline);
                    break;
                case 33033://Color and stream parameters
                    // Seven integers at offsets 0 to 24, so this reply needs at least 28 bytes.
                    // The fps value is also passed to setfps for this host.
                    host.h = DataTransUtil.byteArrayToInt_Little(data, 0);
                    host.s = DataTransUtil.byteArrayToInt_Little(data, 4);
                    host.b = DataTransUtil.byteArrayToInt_Little(data, 8);
                    host.c = DataTransUtil.byteArrayToInt_Little(data, 12);
                    host.fps = DataTransUtil.byteArrayToInt_Little(data, 16);
                    host.bps = DataTransUtil.byteArrayToInt_Little(data, 20);
                    host.envmode = DataTransUtil.byteArrayToInt_Little(data, 24);
                    mIpCamManager.setfps(host.did, host.fps);
                    break;
                case 33029:
                    host.devstoretime = DataTransUtil.byteArrayToInt_Little(data, 0);//save video store time
                    break;
                case 33025://LED mode and light levels
                    // Five integers at offsets 0 to 16, which is 20 bytes. The locale country is
                    // only logged.
                    host.ledmode = DataTransUtil.byteArrayToInt_Little(data, 0);
                    host.light1 = DataTransUtil.byteArrayToInt_Little(data, 4);
                    host.light2 = DataTransUtil.byteArrayToInt_Little(data, 8);
                    host.light3 = DataTransUtil.byteArrayToInt_Little(data, 12);
                    host.light4 = DataTransUtil.byteArrayToInt_Little(data, 16);

                    String country = getResources().getConfiguration().locale
                            .getCountry();
                    SmartLog.logi(TAG, String.format("Locale country: %s", country));
                    break;
                case 33041://Get PowerStatus and Led Temperture
                    // Power status at offset 0 and LED temperature at offset 4.
                    host.power = DataTransUtil.byteArrayToInt_Little(data, 0);
                    host.led_temp = DataTransUtil.byteArrayToInt_Little(data, 4);
                    break;
            }
        }
    };

}
