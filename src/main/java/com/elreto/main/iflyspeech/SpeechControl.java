/*
 * Runs iFlytek cloud dictation and reports its progress through a SpeechCallback. The constructor
 * registers the app id, creates the recognizer and sets its parameters; only after that can
 * startSpeechControl begin listening on a new thread. The listener reports volume changes as
 * "recognizing" and errors as a toast plus a callback. It passes each result segment to
 * parseResult, which stores the segment's text in mIatResults. When the segment marked last
 * arrives, the joined text of all stored segments is sent and the map is emptied for the next
 * utterance.
 */
package com.elreto.main.iflyspeech;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.sdaj.smarthic.app.R;
import com.elreto.main.base.DataShow;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechControl extends Activity {
	private Context mContext;
 private SpeechCallback callback;
	private  Speech mSpeech;
	private  SpeechRecognizer recognizer;// 语音识别器对象
	/**
	 * Keyed by each segment's sn, in arrival order; a repeated sn replaces its text but keeps its
	 * original position.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private  String  recogResult;
	private  InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only a failed init is reported, with the numeric code appended to the speech_err
			// text.
			if (code != ErrorCode.SUCCESS) {
				DataShow.showTip(mContext,mContext.getString(R.string.speech_err)+code);
			}
		}
	};
	/**
	 * 识别回调监听器。
	 */
	private  RecognizerListener mRecognizerListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Fires many times while the user speaks, so the Handler receives repeated
			// SPEECH_GOING messages.
			callback.speechRecognizing();	
		}
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// isLast is ignored here; parseResult reads the ls flag from the JSON itself.
			parseResult(results);
		}

		@Override
		public void onError(SpeechError error) {
			DataShow.showTip(mContext, error.getPlainDescription(true));
			callback.speechError(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
			DataShow.showTip(mContext, R.string.speech_start);
		}

		/**
		 * 扩展用接口
		 */
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	public class Speech implements Runnable {
		public Speech() {

		}

		@Override
		public void run() {
			// Runs on the thread started by startSpeechControl, using the recognizer the
			// constructor created.
			recognizer.startListening(mRecognizerListener);
		}
	}
	/**
	 * 构造方法
	 * @param context
	 */
	public SpeechControl(Context context,SpeechCallback callback) {
		this.mContext=context;
		this.callback=callback;
		// 初始化识别对象
		if (null == mSpeech) {
			mSpeech = new Speech();
		}
		// Registers the app id with the SDK before the recognizer is created below.
		SpeechUtility.createUtility(context, "appid=" + context.getString(R.string.app_id));
		// 1.创建SpeechRecognizer对象，第二个参数：本地识别时传InitListener
		recognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
		// 2.设置听写参数
		setParam();

	}

	/**
	 * 开始识别
	 */
	public  void startSpeechControl(){
		// Each call starts a new thread on the same Runnable and recognizer.
		new Thread(mSpeech).start();
	}

	/**
	 * 解析识别结果，最后一段到达时回调完整结果
	 * @param results
	 */
	private  void parseResult(RecognizerResult results) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(results.getResultString());
			JSONArray words = new JSONObject(tokener).getJSONArray("ws");
			// Takes the first candidate of each word, e.g. ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}]
			// gives "你好".
			for (int i = 0; i < words.length(); i++) {
				// 每个词取第一个候选结果
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// On malformed JSON, text keeps the words appended before the failure, possibly none.
			e.printStackTrace();
		}
		String text = ret.toString();
		String sn = null;
		// 读取json结果中的sn字段
		Boolean isLast=false;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
			// Only a case-insensitive "true" marks the last segment; a missing or other value
			// leaves isLast false.
			isLast=Boolean.parseBoolean(resultJson.optString("ls"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the parse above failed, sn stays null and the text is stored under a null key.
		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		// Rebuilds the whole utterance on every call, e.g. segment 1 "今天" and segment 2 "天气" give
		// "今天天气".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		recogResult=resultBuffer.toString();
		// The callback fires only when "ls" reads "true", and it carries every segment of this
		// utterance.
		if (isLast) {
			callback.speechResult(recogResult);
			// Clearing only after the last segment lets the next utterance start from an empty
			// map.
			mIatResults.clear();
		}
	}

	/**
	 * 参数设置
	 */
	public  void  setParam(){
		// 清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);

		// 设置引擎
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		// 设置返回结果格式
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点
		recognizer.setParameter(SpeechConstant.VAD_BOS, "3000");
		// 设置语音后端点
		recognizer.setParameter(SpeechConstant.VAD_EOS, "500");
		// Caps a listening session at 10000 ms.
		recognizer.setParameter(SpeechConstant. SPEECH_TIMEOUT,"10000");
		// A value of "1" asks for punctuation in the results.
		recognizer.setParameter(SpeechConstant.ASR_PTT,"1");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,Environment.getExternalStorageDirectory() + "/msc/iat.wav");
	}



}
