package com.elreto.plugins.main.blesmartconfig.callback;

/**
 * Delivers the token taken from the server response for each of the two token requests; a failed
 * Device-Token request delivers null.
 */
public interface RequestForTokenCallback {
    /**
     * 获取Access-Token回调接口.
     * @param response 服务器回执
     */
    void onRequestForAccessTokenCallback(String response);

    /**
     * 获取Device-Token回调接口.
     * @param response 服务器回执
     */
    void onRequestForDeviceTokenCallback(String response);
}
