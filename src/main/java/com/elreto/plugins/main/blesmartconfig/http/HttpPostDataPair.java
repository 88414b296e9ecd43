/*
 * Builds the JSON request bodies, as strings, for the Access-Token and Device-Token requests; each
 * method fills a fresh JSONObject and returns its toString. A JSONException is caught and printed,
 * so the caller still gets a string holding any keys put before the failure.
 */
package com.elreto.plugins.main.blesmartconfig.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostDataPair {
    /**
     * 生成键值对形式（json）的请求Access-Token请求.
     * @param clientId  应用的客户端ID.
     * @param clientSecret  应用的客户端秘钥.
     * @return  返回一个可用于向服务器发起请求获取Access-Token的键值对.
     */
    public static String genReqAccessTokenPostValuePair(String clientId, String clientSecret) {
        JSONObject requestJson = new JSONObject();

        try {
            // With Android's org.json, putting a null value removes the key, so a null clientId or
            // clientSecret leaves that field out of the body.
            requestJson.put("grant_type", "client_credentials");
            requestJson.put("client_id", clientId);
            requestJson.put("client_secret", clientSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson.toString();
    }

    /**
     * 生成键值对形式（json）的请求Device-Token请求.
     * @param thirdPartyId  第三方ID
     * @param deviceId    设备ID
     * @return  返回一个可用于向服务器发起请求获取Device-Token的键值对.
     */
    public static String genReqDeviceTokenPostValuePair(String thirdPartyId, String deviceId) {
        JSONObject requestJson = new JSONObject();
        JSONObject deviceIdJson = new JSONObject();

        try {
            // For thirdPartyId "t" and deviceId "d" the body is
            // {"thirdparty_id":"t","user_ivs_all":{"device_id":"d"}}, with the device id nested
            // one level down.
            deviceIdJson.put("device_id", deviceId);

            requestJson.put("thirdparty_id", thirdPartyId);
            requestJson.put("user_ivs_all", deviceIdJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson.toString();
    }

    /**
     * 生成键值对形式（json）的请求Device-Token请求.
     * @param thirdPartyId  第三方ID
     * @return  返回一个可用于向服务器发起请求获取Device-Token的键值对.
     */
    public static String genReqDeviceTokenPostValuePair(String thirdPartyId) {
        JSONObject requestJson = new JSONObject();

        try {
            // Unlike the two-argument overload, no user_ivs_all object is sent.
            requestJson.put("thirdparty_id", thirdPartyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson.toString();
    }

}
