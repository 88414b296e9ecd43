package com.elreto.plugins.main.blesmartconfig.callback;

/**
 * Delivers the token taken from the server response for each of the two token requests; a failed
 * Device-Token request delivers null.
 */
public interface RequestForTokenCallback {
    /**
     * 获取Access-Token回调接口.
     * @param token 服务器回执中的token
     */
    void onRequestForAccessTokenCallback(String token);

    /**
     * 获取Device-Token回调接口.
     * @param token 服务器回执中的token
     */
    void onRequestForDeviceTokenCallback(String token);
}
