// Stand-in for the iFlytek MSC speech SDK's SpeechUtility: keeps the appid the app registers with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String mAppId;

    private SpeechUtility(String appId) {
        mAppId = appId;
    }

    /** params is "key=value,key=value"; the appid key is the one that matters. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        for (String pair : params.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("appid")) {
                appId = kv[1].trim();
            }
        }
        sUtility = new SpeechUtility(appId);
        return sUtility;
    }

    static synchronized String appId() {
        return sUtility == null ? null : sUtility.mAppId;
    }
}
