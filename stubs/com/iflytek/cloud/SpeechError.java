// Stand-in for the iFlytek MSC speech SDK's SpeechError.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + "(错误码:" + mCode + ")" : mDescription;
    }
}
