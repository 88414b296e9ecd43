// Stand-in for the iFlytek MSC speech SDK's RecognizerResult: one JSON result segment.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
