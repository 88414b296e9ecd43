/*
 * Each request method captures the URL, body and token on the caller's thread. It then runs one
 * blocking POST on a new thread, parses the JSON reply and calls the callback on that worker
 * thread. setConnectIDs and setRequestUrl must come first. A device-token request made without any
 * access token is sent with no Authorization header.
 */
package com.elreto.plugins.main.blesmartconfig.task;

import com.elreto.main.log.SmartLog;
import com.elreto.plugins.main.blesmartconfig.callback.RequestForTokenCallback;
import com.elreto.plugins.main.blesmartconfig.http.HttpPostDataPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线程里向授权服务 POST HttpPostDataPair 生成的请求，取出回执中的 token 交给回调。
 * Device-Token 请求带上手里的 Access-Token（setAccessToken 设置的，或自己刚取到的）。
 * Access-Token 请求失败只记日志，不回调；Device-Token 请求失败时回调 null。
 */
public class RequestForConnectInfoTask {
    private static final String TAG = "RequestForConnectInfoTask";

    private final RequestForTokenCallback mCallback;
    private String mDeviceId;
    private String mClientId;
    private String mClientSecret;
    private String mThirdPartyId;
    /**
     * Volatile because a worker thread writes it after a successful access-token reply, while
     * requestForDeviceTokenPost reads it on the caller's thread.
     */
    private volatile String mAccessToken;
    private String mRequestUrl;

    public RequestForConnectInfoTask(RequestForTokenCallback callback) {
        mCallback = callback;
    }

    public void setConnectIDs(String deviceId, String clientId, String clientSecret, String thirdPartyId) {
        mDeviceId = deviceId;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mThirdPartyId = thirdPartyId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

    public void requestForAccessTokenPost() {
        // Copying into finals fixes the values at call time, so a later setter call cannot change
        // a request that is already running.
        final String url = mRequestUrl;
        final String body = HttpPostDataPair.genReqAccessTokenPostValuePair(mClientId, mClientSecret);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A reply of {"access_token":"abc","expires_in":3600} yields "abc". The token is
                // stored before the callback, so a device-token request started from inside the
                // callback already carries it.
                String token = getToken(post(url, body, null), "access_token");
                if (token != null) {
                    mAccessToken = token;
                    mCallback.onRequestForAccessTokenCallback(token);
                }
            }
        }).start();
    }

    public void requestForDeviceTokenPost() {
        final String url = mRequestUrl;
        final String body = HttpPostDataPair.genReqDeviceTokenPostValuePair(mThirdPartyId, mDeviceId);
        // A device-token request issued before the access-token thread has stored its token
        // captures the older value, which may be null.
        final String accessToken = mAccessToken;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = getToken(post(url, body, accessToken), "device_token");
                // The callback receives null for every failure: non-200 status, IO error, or a
                // missing key.
                mCallback.onRequestForDeviceTokenCallback(token);
            }
        }).start();
    }

    /* 服务器回执，失败时为 null */
    private static String post(String url, String body, String accessToken) {
        // Only status 200 returns the body. Any other code, other 2xx codes included, is logged
        // and gives null. The connection is always disconnected in the finally block.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (accessToken != null) {
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            OutputStream os = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            os.write(body.getBytes("UTF-8"));
            os.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SmartLog.loge(TAG, url + " 请求失败: " + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            SmartLog.loge(TAG, url + " 请求失败: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null response passes through as null. A body that is not a JSON object, or that lacks the
     * key, is logged in full and also gives null.
     */
    private static String getToken(String response, String key) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response).getString(key);
        } catch (JSONException e) {
            SmartLog.loge(TAG, "回执中没有 " + key + ": " + response);
            return null;
        }
    }
}
