// Stand-in for the iFlytek MSC cloud speech recognizer. startListening "hears" the next utterance
// queued with queueUtterance (by a test, or at start from the system property
// standin.speech.utterances, '|'-separated) and delivers it as JSON result segments
// {"sn":n,"ls":bool,"ws":[{"cw":[{"w":word}]}]}, one segment per space-separated part of the
// utterance; with nothing queued the listener gets onError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;

public class SpeechRecognizer {
    private static final LinkedBlockingQueue<String> sUtterances = new LinkedBlockingQueue<String>();

    static {
        String queued = System.getProperty("standin.speech.utterances");
        if (queued != null) {
            for (String u : queued.split("\\|")) {
                queueUtterance(u);
            }
        }
    }

    private SpeechRecognizer() {
    }

    /** What the next startListening will hear. */
    public static void queueUtterance(String text) {
        sUtterances.add(text);
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final int code = SpeechUtility.appId() == null || SpeechUtility.appId().isEmpty()
                ? ErrorCode.ERROR_ENGINE_INIT_FAIL : ErrorCode.SUCCESS;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return new SpeechRecognizer();
    }

    /**
     * Every key and value is dropped and true is returned, so the timeouts, language and audio
     * save path have no effect here; the SDK applies them to the next listening session.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * All the listener's callbacks run on the calling thread before this method returns, while the
     * SDK records first and reports to the listener later.
     */
    public int startListening(RecognizerListener listener) {
        listener.onBeginOfSpeech();
        String text = sUtterances.poll();
        if (text == null || text.trim().isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
            return ErrorCode.SUCCESS;
        }
        String[] parts = text.trim().split("\\s+");
        for (String part : parts) {
            // volume 0..30 from the part's length, as a louder/longer sound would give
            listener.onVolumeChanged(Math.min(30, part.length() * 3), part.getBytes());
        }
        listener.onEndOfSpeech();
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            listener.onResult(new RecognizerResult(segment(i + 1, last, parts[i])), last);
        }
        return ErrorCode.SUCCESS;
    }

    private static String segment(int sn, boolean last, String word) {
        try {
            JSONObject w = new JSONObject().put("w", word);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(w));
            return new JSONObject().put("sn", sn).put("ls", last).put("ws", new JSONArray().put(ws))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
