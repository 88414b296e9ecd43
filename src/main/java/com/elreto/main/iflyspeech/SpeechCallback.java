/*
 * Turns speech events into messages for a Handler: each method takes a pooled Message, sets what
 * to one of the three codes, puts the text in obj and posts it, so the Handler's thread receives
 * the outcome.
 */
package com.elreto.main.iflyspeech;

import android.os.Handler;
import android.os.Message;

public class SpeechCallback {
public static final int SPEECH_ERROR =-1;
public static final int SPEECH_GOING =0;
public static final int SPEECH_RESULT =1;
/**
 * Must not be null; every method calls it directly.
 */
private Handler handler;

public SpeechCallback(Handler handler) {
    this.handler=handler;
}

/**
 * 语音控制出错
 * @param info
 */
public void speechError(String info){
    Message msg =handler.obtainMessage();
    msg.what=SPEECH_ERROR;
    msg.obj=info;
    handler.sendMessage(msg);
}

/**
 * 语音识别中
 */
public void speechRecognizing(){
    Message msg =handler.obtainMessage();
    msg.what=SPEECH_GOING;
    msg.obj="正在识别...";
    handler.sendMessage(msg);
}
/**
 * 语音识别结果
 * @param result
 */
public void speechResult(String result){
    Message msg =handler.obtainMessage();
    msg.what=SPEECH_RESULT;
    msg.obj=result;
    handler.sendMessage(msg);
}
}
