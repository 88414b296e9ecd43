// Stand-in for the iFlytek MSC speech SDK's ErrorCode (the codes the app and this stand-in use).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No utterance was heard. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** createUtility was not called with an appid. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21001;
}
