/*
 * Base activity for an IP camera player. It reads the stream URL and launch flag from the intent,
 * passes the data URI split at '@' to parseInfo, loads a status page into a WebView, and holds one
 * TCP control connection to a server. mTcpClientConnection sends whatever line setVerifyBuf last
 * built and forwards each received text through uHandler to onMainMessageReceived. executeCommand
 * and voice talk write lines through the same printWriterClient and share sendBuf and sendLen.
 * Flings become PTZ directions for the controlPTZ hook, and each command arms a one-second timeout
 * that any reply cancels.
 */
package com.elreto.main.ipcamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sdaj.smarthic.app.R;
import com.elreto.main.animation.MonIndicator;
import com.elreto.main.base.DataShow;
import com.elreto.main.codec.audio.CMG711;
import com.elreto.main.constant.IpCameraConstant;
import com.elreto.main.detector.ShakeDetector;
import com.elreto.main.iflyspeech.SpeechCallback;
import com.elreto.main.iflyspeech.SpeechControl;
import com.elreto.main.ipcamera.base.PathSettings;
import com.elreto.main.ipcamera.dialog.PrelocationAlertDialog;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.DataUtil;
import com.elreto.main.util.FileUtil;
import com.elreto.main.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public abstract class CameraPlayerBase extends Activity implements GestureDetector.OnGestureListener,
			View.OnTouchListener, GestureDetector.OnDoubleTapListener, ShakeDetector.Listener {

	private final String TAG = CameraPlayerBase.class.getSimpleName();

	/**
	 * Set in onCreate to the base context and used for tips and for the files directory in
	 * initView.
	 */
	protected Context mContext;
	
	protected ImageButton setPoint;
	protected MonIndicator monIndicator;
	protected WebView webView;
	protected ImageButton snapShot;
	protected ImageButton videoRecord;
	protected Chronometer timer;
	protected ImageButton switchScreen;
	protected ImageButton voiceControl;
	protected ImageButton voiceTalk;
	protected TextView infoTips, connTips;
	protected Animation animFadeOut;
	/**
	 * Left null unless the launching intent carries an "isFirstDirectLaunch" extra.
	 */
	protected Boolean isFirstDirectLaunch;

	protected PrelocationAlertDialog mPrelocationAlertDialog;
	protected String appDataFolder;
	protected String CameraID;
	protected String HicID;
	protected String ServerDomain;
	protected int ServerPort;
	protected String Token;
	protected String UserID;
	protected String WebUrl;
	protected String urlToStream;
	protected String command;
	protected HashMap<String,String> locResults = new HashMap<String, String>();
	
	/**
	 * prelocales and indicators pair up by index, six entries each, and init hands both to the
	 * prelocation dialog together.
	 */
	protected Integer[] prelocales = new Integer[]{ R.id.prelocale1,
			R.id.prelocale2, R.id.prelocale3, R.id.prelocale4, R.id.prelocale5,
			R.id.prelocale6 };
	protected Integer[] indicators = new Integer[]{
			R.drawable.ic_unarrive1,
			R.drawable.ic_unarrive2,
			R.drawable.ic_unarrive3,
			R.drawable.ic_unarrive4,
			R.drawable.ic_unarrive5,
			R.drawable.ic_unarrive6 };
	
	protected AudioRecord audioRecord;
	protected SpeechControl mSpeechControl;
	protected SpeechCallback mSpeechCallback;
	protected final int SAMPLE_RATE = 8000;
	private final int SAMPLE_INTERVAL = 20;
	/**
	 * One size serves two jobs: it is the AudioRecord internal buffer and the most bytes read per
	 * pass of voiceTalkBase. At 8000 Hz with 16-bit mono, one second of audio is 16000 bytes.
	 */
	protected final int BUF_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 100;

	private boolean mic = false;
	/**
	 * Holds "dj:" plus Base64 text plus '\n'. Base64 of n bytes takes 4*ceil(n/3) chars, so n may
	 * be at most 33747 encoded bytes. Since n is bytes_read/2, a single read must stay at or below
	 * 67494 bytes.
	 */
	private char[] voiceSendBuf = new char[45000];

	protected final String NORM_MSG = "message";
	protected final String CONN_MSG = "connect";
	protected final String CONN_ERROR = "error";
	protected final String CONN_TIMEOUT = "timeout";
	protected final String CONN_ONGOING = "connecting";
	protected final String CONN_LIVEVIDEO = "livevideo";
	/**
	 * Shared by setVerifyBuf and executeCommand, and only the first sendLen chars are meaningful.
	 * Any line longer than 500 chars throws ArrayIndexOutOfBoundsException.
	 */
	private char[] sendBuf = new char[500];
	protected int sendLen;
	/**
	 * The reader loop runs only while this is true, and onKeyDown and onDestroy both set it false.
	 */
	private boolean isConnected = true;
	protected Socket socketClient = null;
	protected PrintWriter printWriterClient = null;

	protected IpCameraConstant.FLING_TYPE type;
	/**
	 * Measured in MotionEvent pixel coordinates. A minimum velocity of 0 accepts any fling with
	 * nonzero speed along its axis.
	 */
	protected final int FLING_MIN_DISTANCE = 125;
	protected final int FLING_MIN_VELOCITY = 0;
	
	protected final int PERMISSION_REQUEST_SNAPSHOT = 1;
	protected final int PERMISSION_REQUEST_VIDEORECORD = 2;
	protected final int PERMISSION_REQUEST_VOICECONTROL = 3;
	protected final int PERMISSION_REQUEST_VOICETALK = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getBaseContext();
		Intent intent = getIntent();
		String scheme;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("mediaUrl"))
					urlToStream = bundle
							.getString("mediaUrl");
				if (bundle.containsKey("isFirstDirectLaunch")) {
					isFirstDirectLaunch = bundle.getBoolean("isFirstDirectLaunch");
					SmartLog.logd(TAG, "从通知栏直接启动 "+ isFirstDirectLaunch);
				}
			}
			// A URI scheme means the camera data came in the URI itself. Its text is cut at every
			// '@', and the pieces go to parseInfo, which does nothing unless a subclass overrides
			// it.
			scheme = intent.getScheme();
			if (scheme != null) {
				Uri uri = intent.getData();
				String str = uri.toString();
				String[] uriSplit = str.split("@");
				parseInfo(scheme, uriSplit);
				SmartLog.logv(TAG, "CameraPlayer received string ..." + str);
			}
			// Runs only inside the intent null check, after extras and URI have been read, so init
			// sees any fields that parseInfo filled.
			init();
		}
	}
	
	protected void parseInfo(String scheme, String[] uriSplit){
		
	}
	
	protected void init(){
		PathSettings.savePathExists();
		mPrelocationAlertDialog = new PrelocationAlertDialog(this);
		mPrelocationAlertDialog.initAction(prelocales, indicators);
	}

	// Builds "hicID-cameraID-token\n" into the send buffer
	protected void setVerifyBuf(String hicID, String cameraID, String token) {
		// Example: "H1", "C2" and "tk" give "H1-C2-tk\n", with dashes at indexes 2 and 5, '\n' at
		// 8 and sendLen 2+2+2+3 = 9.
		for (int i = 0; i < hicID.length(); i++) {
			sendBuf[i] = hicID.charAt(i);
		}

		sendBuf[hicID.length()] = '-';

		for (int i = 0; i < cameraID.length(); i++) {
			sendBuf[hicID.length() + 1 + i] = cameraID.charAt(i);
		}

		sendBuf[hicID.length() + cameraID.length() + 1] = '-';

		for (int i = 0; i < token.length(); i++) {
			sendBuf[hicID.length() + cameraID.length() + 2 + i] = token
					.charAt(i);
		}

		sendBuf[hicID.length() + cameraID.length() + token.length()
				+ 2] = '\n';

		sendLen = hicID.length() + cameraID.length() + token.length() + 3;
	}

	// Builds "hicID-cameraID-token-userID\n" into the send buffer
	protected void setVerifyBuf(String hicID, String cameraID, String token,
			String userID) {
		// Same layout with a fourth field. For example, "a", "b", "c" and "d" give "a-b-c-d\n"
		// with sendLen 8, and the field lengths plus 4 must not exceed 500.
		for (int i = 0; i < hicID.length(); i++) {
			sendBuf[i] = hicID.charAt(i);
		}

		sendBuf[hicID.length()] = '-';

		for (int i = 0; i < cameraID.length(); i++) {
			sendBuf[hicID.length() + 1 + i] = cameraID.charAt(i);
		}

		sendBuf[hicID.length() + cameraID.length() + 1] = '-';

		for (int i = 0; i < token.length(); i++) {
			sendBuf[hicID.length() + cameraID.length() + 2 + i] = token
					.charAt(i);
		}

		sendBuf[hicID.length() + cameraID.length() + token.length()
				+ 2] = '-';

		for (int i = 0; i < userID.length(); i++) {
			sendBuf[hicID.length() + cameraID.length() + token.length() + 3
					+ i] = userID.charAt(i);
		}

		sendBuf[hicID.length() + cameraID.length() + token.length()
				+ userID.length() + 3] = '\n';
		sendLen = hicID.length() + cameraID.length() + token.length()
				+ userID.length() + 4;
	}
	protected String accessUserID(String url) {
		// Takes the hictoken query value and returns its text before the first '-', so
		// "?hictoken=42-abc" yields "42". A URL without hictoken makes getQueryParameter return
		// null, and split then throws NullPointerException.
		return Uri.parse(url).getQueryParameter("hictoken")
				.split("-")[0];
	}

	/**
	 * Call this after the layout with these view ids is set and after WebUrl holds a URL
	 * containing '?'. Without a '?', indexOf returns -1 and substring(-1) throws.
	 */
	protected void initView() {
		timer = (Chronometer) findViewById(R.id.chronometer);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		monIndicator = (MonIndicator) findViewById(R.id.monIndicator);

		webView = (WebView) findViewById(R.id.webView);

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowUniversalAccessFromFileURLs(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				DataShow.showTip(mContext, "网页加载错误 " + description);
			}
		});
		int range = WebUrl.indexOf("?");
		SmartLog.logi(TAG, "Query sentence : " + WebUrl.substring(range));
		String appDataFolder = mContext.getFilesDir().getPath() + "/camweb/data/";
		// The page is loaded from the app files directory when camweb/data/update.json exists
		// there. Otherwise the copy packaged in the assets is used.
		if (FileUtil.isFileExist(appDataFolder+"update.json")) {
			File file = new File(appDataFolder+"indexstatus.html?"+WebUrl.substring(range + 1));
			webView.loadUrl("file:///"+file);/* 加载文件使用 */
		}else{
			webView.loadUrl("file:///android_asset/indexstatus.html?" + WebUrl.substring(range + 1));
		}
		webView.refreshDrawableState();

		infoTips = (TextView) findViewById(R.id.info_tips);
		connTips = (TextView) findViewById(R.id.conn_tips);
		
		snapShot = (ImageButton) findViewById(R.id.snapShot);
		videoRecord = (ImageButton) findViewById(R.id.videoRecord);
		setPoint = (ImageButton) findViewById(R.id.setPoint);
		voiceControl = (ImageButton) findViewById(R.id.voiceControl);
		voiceTalk = (ImageButton) findViewById(R.id.voiceTalk);
	}

	@SuppressLint("HandlerLeak")
	protected Handler speech_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = (String) msg.obj;
			switch (msg.what) {

			case SpeechCallback.SPEECH_GOING:
				infoTips.setText(R.string.listening);
				monIndicator.setVisibility(View.VISIBLE);
				break;

			case SpeechCallback.SPEECH_RESULT:
				infoTips.setText(text);
				monIndicator.setVisibility(View.INVISIBLE);
				command = "yy:" + text;
				executeCommand(command);
				break;

			case SpeechCallback.SPEECH_ERROR:
				infoTips.setText(text);
				monIndicator.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};
	
	protected void talkStart() {
		DataShow.showTip(mContext, R.string.voice_talk_start);
		// mic is set before the thread starts, so the loop in voiceTalkBase sees it on its first
		// check.
		mic = true;
		new Thread(voiceTalkBase).start();
	}

	protected void talkStop() {
		DataShow.showTip(mContext, R.string.voice_talk_stop);
		try{
			// mic is cleared only after stop returns. If stop throws IllegalStateException, mic
			// keeps its value.
			audioRecord.stop();
			mic = false;
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	protected Runnable voiceTalkBase = new Runnable() {
		@Override
		public void run() {

			int bytes_read = 0;
			byte[] buf = new byte[BUF_SIZE];
			try {
				// The recorder is created once and kept in the field, so later talk sessions reuse
				// it and only call startRecording again.
				if(audioRecord == null)
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE);
				audioRecord.startRecording();
				while (mic) {
					bytes_read = audioRecord.read(buf, 0, BUF_SIZE);
					// Encodes in place into buf. Only the first bytes_read/2 bytes are then sent.
					// For example, a 320-byte read (160 samples, 20 ms) sends 160 bytes, which is
					// 216 Base64 chars and a 220-char line.
					new CMG711().encode(buf, 0, bytes_read, buf);
					String bufString = Base64.encodeToString(
							DataUtil.subBytes(buf, 0, bytes_read / 2),
							Base64.NO_WRAP);

					voiceSendBuf[0] = 'd';
					voiceSendBuf[1] = 'j';
					voiceSendBuf[2] = ':';
					for (int i = 0; i < bufString.length(); i++) {
						voiceSendBuf[3 + i] = bufString.charAt(i);
					}

					voiceSendBuf[bufString.length() + 3] = '\n';

					int voiceLen = bufString.length() + 4;
					try {
						// A failed write shows a tip but does not stop the loop, so capture
						// continues until mic is cleared.
						printWriterClient.write(voiceSendBuf, 0, voiceLen);
						printWriterClient.flush();
					} catch (Exception e) {
						DataShow.showTip(getBaseContext(), "主机连接失败");
					}

					Thread.sleep(SAMPLE_INTERVAL, 0);
				}
			}catch (InterruptedException e) {
				SmartLog.logi(TAG, "InterruptedException: "+e.toString());
				mic = false;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.M)  
	protected boolean isPermissionGranted(String permission) {  
		// Devices at API 22 or lower are treated as already granted, and only newer ones call
		// checkSelfPermission.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;  
	} 
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		type = null;
		// Vertical tests come first, so a diagonal fling that passes both thresholds counts as
		// vertical. For example, from (100,500) to (300,300) the Y drop of 200 gives O_UP even
		// though X moved 200. If no test passes, controlPTZ receives null.
		if ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			type = IpCameraConstant.FLING_TYPE.O_UP;
		} else if ((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			type = IpCameraConstant.FLING_TYPE.O_DOWN;
		} else if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			type = IpCameraConstant.FLING_TYPE.O_LEFT;
		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			type = IpCameraConstant.FLING_TYPE.O_RIGHT;
		}
		controlPTZ(type);
		return false;
	}
	
	// Hook for subclasses to control the camera's PTZ
	protected void controlPTZ(IpCameraConstant.FLING_TYPE type){}


	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	protected Runnable mTcpClientConnection = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the main thread because it connects and blocks on reads. The first
				// write sends whatever sendBuf holds, so setVerifyBuf must be called before the
				// thread starts.
				socketClient = new Socket(NetworkUtil
						.getInetAddress(ServerDomain), ServerPort);
				printWriterClient = new PrintWriter(socketClient.getOutputStream(),
							true);
				printWriterClient.write(sendBuf, 0, sendLen);
				printWriterClient.flush();
				while (isConnected) {
					try {
						String readInputStream = DataUtil
								.readFromInputStream(socketClient
										.getInputStream());
						// A null read means the stream has ended and leaves the loop, while empty
						// text is skipped.
						if (readInputStream == null)
							break;
						if (!readInputStream.isEmpty()) {
							
							// Each received text travels to uHandler under the NORM_MSG key, and a
							// 100 ms pause follows every forwarded message.
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString(NORM_MSG, readInputStream);
							msg.setData(data);
							uHandler.sendMessage(msg);
							Thread.sleep(100);
						}
					} catch (IOException e) {
						SmartLog.logi(TAG, "Read Failure! Error: " + e.toString());
						break;
					}
				}
			} catch (Exception e) {
				SmartLog.logi(TAG, "socket发起连接异常 " + e);
				e.printStackTrace();
			}
		}
	};
	
	protected void reconnectTcp() {
		// Every call starts a new thread that replaces socketClient and printWriterClient. If
		// executeCommand ran since the last setVerifyBuf, the first line sent is that command.
		new Thread(mTcpClientConnection).start();
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler uHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onMainMessageReceived(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			// The connection is closed before the subclass hook runs. super.onKeyDown still
			// handles the key afterwards.
			if (socketClient != null) {
				try {
					isConnected = false;
					socketClient.close();
					socketClient = null;
					printWriterClient.close();
					printWriterClient = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			onBackOrHomeKeyClicked();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onBackOrHomeKeyClicked(){}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without the back key closes the control connection too, which ends its reader.
		isConnected = false;
		if (socketClient != null) {
			try {
				socketClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void onMainMessageReceived(Message message) {
		// Any reply cancels the pending timer. cmdExecTimeout therefore fires only when nothing
		// arrives within one second of the latest command.
		SmartLog.logi(TAG, "onMainMessageReceived " + message);
		if(opsTimeoutTimer != null)
			opsTimeoutTimer.cancel();
	}

	// Each command thread writes its own copy of the line, so a later command cannot change it
	// before the thread runs.
	protected class ExecCommand implements Runnable {
		private final char[] line = Arrays.copyOf(sendBuf, sendLen);

		@Override
		public void run() {
			try {
				// printWriterClient is read when the thread runs. If no connection has been opened
				// yet, the write throws and the exception is only printed.
				printWriterClient.write(line, 0, line.length);
				printWriterClient.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void executeCommand(String commandIn) {
		// The timeout is armed before the line is built. sendBuf is overwritten here, which also
		// replaces any verification line that setVerifyBuf put there.
		setTimeout();
		SmartLog.logd("CameraPlayer", "Command: " + commandIn);
		for (int i = 0; i < commandIn.length(); i++) {
			// Example: "yy:hello" fills indexes 0 to 7 and puts '\n' at 8, giving sendLen 9.
			// Commands may be at most 499 chars.
			sendBuf[i] = commandIn.charAt(i);
		}
		sendBuf[commandIn.length()] = '\n';
		sendLen = commandIn.length() + 1;
		new Thread(new ExecCommand()).start();
	}
	
	/*
	 * 用于指令请求超时的定时器
	 */
	private Timer opsTimeoutTimer;
	private TimerTask opsTimeoutTask;
	protected void setTimeout() {
		// Each call cancels the previous timer and makes a new Timer with its own thread, so only
		// the latest command can time out.
		if (opsTimeoutTimer != null)
			opsTimeoutTimer.cancel();
		opsTimeoutTimer = new Timer();
		opsTimeoutTask = new OpsTimerTask();
		//在指定的时间过后执行
		opsTimeoutTimer.schedule(opsTimeoutTask, 1000);
	}
	
	protected class OpsTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, not the main thread, so an override that touches views has
			// to post back to the main thread.
			cmdExecTimeout();
		}
	}

	/**
	 * By default the timeout is only logged, and subclasses override it to react.
	 */
	protected void cmdExecTimeout(){
		SmartLog.logi(TAG, "cmdExecTimeout");
	}

}
