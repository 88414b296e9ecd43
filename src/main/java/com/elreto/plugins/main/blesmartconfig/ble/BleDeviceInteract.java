/*
 * Talks to the provisioning characteristic of a connected device and obtains a cloud device code
 * for it. Reading the characteristic yields the device id; if a client id is present,
 * getDeviceCodeNew then walks a token chain (access token, then device token) through
 * RequestForConnectInfoTask and caches each token in the default SharedPreferences so later runs
 * can skip steps. Once it has a device token it logs in to IFlyHome on the main thread, asks for
 * the device code, and writes ssid, password and code back to the same characteristic. The
 * failures handled here are logged or clear a cached token, and the chain stops there without
 * retrying.
 */
package com.elreto.plugins.main.blesmartconfig.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.plugins.main.blesmartconfig.callback.RequestForTokenCallback;
import com.elreto.plugins.main.blesmartconfig.task.RequestForConnectInfoTask;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BleDeviceInteract {

    public static final String TAG = BleDeviceInteract.class.getSimpleName();
    private String ssid;
    private String password;
    private Context mContext;
    private String accessToken;
    private String deviceToken;
    private String deviceId;
    private RequestForConnectInfoTask mRequestForConnectInfoTask;
    private String mMac;
    /**
     * mService and mCharacter select the single characteristic used for read, write and notify.
     */
    private UUID mService;
    private UUID mCharacter;
    private String clientId;

    public BleDeviceInteract(Context context, String ssid, String password, String mac, UUID service, UUID character, String clientId) {
        mContext = context;
        this.ssid = ssid;
        this.password = password;
        mMac = mac;
        mService = service;
        mCharacter = character;
        this.clientId = clientId;
    }

    /**
     * Decodes the bytes with the platform default charset; an empty id, a failed read or a null
     * clientId ends the flow here.
     */
    private final BleReadResponse mReadRsp = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
            if (code == 0) {
                deviceId = new String(data);
                if(!deviceId.isEmpty()) {
                    SmartLog.logi("aaa","DeviceID: " + deviceId);
                    if (clientId != null) {
                        SmartLog.logi("aaa","ClientID: " + clientId);
                        getDeviceCodeNew();
                    }
                }
            } else {
                SmartLog.logi("aaa", "【BleReadResponse: Fail】");
            }
        }
    };

    /**
     * Each token is stored before the next request, so later runs can skip steps whose token is
     * cached. A token that a request is refused with is dropped, so the next run asks for it again.
     */
    private RequestForTokenCallback mRequestForTokenCallback = new RequestForTokenCallback() {
        @Override
        public void onRequestForAccessTokenCallback(String token) {
            accessToken = token;
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("AccessToken", accessToken).commit();
            requestForDeviceToken();
        }

        @Override
        public void onRequestForDeviceTokenCallback(String token) {
            if (token == null) {
                // Device-Token 请求被拒（如 Access-Token 已过期）：清掉缓存的 Access-Token
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("AccessToken").commit();
                return;
            }
            deviceToken = token;
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("DeviceToken" + deviceId, deviceToken).commit();
            loginAndGetDeviceCode();
        }
    };

    /**
     * An empty string from preferences means the token is not stored. With a device token cached
     * for this device id it goes straight to login. With only an access token it requests the
     * device token. Otherwise it requests the access token first.
     */
    private void getDeviceCodeNew() {
        // deviceToken is filled either here or by the token callback, and loginAndGetDeviceCode
        // reads this field.
        deviceToken = PreferenceManager.getDefaultSharedPreferences(mContext).getString("DeviceToken" + deviceId, "");
        if (deviceToken.equals("")) {
            // The task is built once per instance and reused for both token requests.
            if (mRequestForConnectInfoTask == null) {
                mRequestForConnectInfoTask = new RequestForConnectInfoTask(mRequestForTokenCallback);
                mRequestForConnectInfoTask.setConnectIDs(deviceId, clientId, SmartConfigConstant.clientSecret, SmartConfigConstant.thirdPartyId);
            }
            accessToken = PreferenceManager.getDefaultSharedPreferences(mContext).getString("AccessToken", "");
            if (accessToken.equals("")) {
                requestForAccessToken();
            } else {
                // A cached access token is handed to the task here, since requestForAccessToken is
                // skipped on this path.
                mRequestForConnectInfoTask.setAccessToken(accessToken);
                requestForDeviceToken();
            }
        } else {
            loginAndGetDeviceCode();
        }
    }

    /**
     * The shared task serves both requests, so its URL is set again before each one.
     */
    private void requestForAccessToken() {
        mRequestForConnectInfoTask.setRequestUrl(SmartConfigConstant.ACCESS_TOKEN_URL);
        mRequestForConnectInfoTask.requestForAccessTokenPost();
    }

    private void requestForDeviceToken() {
        mRequestForConnectInfoTask.setRequestUrl(SmartConfigConstant.DEVICE_TOKEN_URL);
        mRequestForConnectInfoTask.requestForDeviceTokenPost();
    }

    /**
     * Posted to the main looper, so the IFlyHome calls run on the UI thread whichever thread
     * delivered the token. IFlyHome is initialized on every call, and an empty deviceToken ends
     * the flow with no message.
     */
    private void loginAndGetDeviceCode() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                //初始化
                IFlyHome.INSTANCE.init(mContext, SmartConfigConstant.appId, IFlyHome.LoginWay.CUSTOM_TOKEN);
                //Token方式登录
                if (!deviceToken.equals("")) {
                    IFlyHome.INSTANCE.setCustomToken(deviceToken);
                    getDeviceCode(clientId, deviceId);
                }
            }
        });
    }

    /**
     * The outcome of a credential write is only logged.
     */
    private final BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                SmartLog.logi("aaa","【BleWriteResponse: Write Success】");
            } else {
                SmartLog.logi("aaa","【BleWriteResponse: Fail】");
            }
        }
    };

    /**
     * Notifications from other characteristics are ignored; matching ones are only logged.
     */
    private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(mService) && character.equals(mCharacter)) {
                SmartLog.logi("aaa","【BleNotifyResponse: onNotify: "+ String.format("%s", ByteUtils.byteToString(value)));
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == 0) {
                SmartLog.logi("aaa","【BleNotifyResponse: Enable Notify Success】");
            } else {
                SmartLog.logi("aaa","【BleNotifyResponse: Fail】");
            }
        }
    };

    private final BleUnnotifyResponse mUnnotifyRsp = new BleUnnotifyResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                SmartLog.logi("aaa","【BleUnnotifyResponse: Unable Notify Success】");
            } else {
                SmartLog.logi("aaa","【BleUnnotifyResponse: Fail】");
            }
        }
    };

    /**
     * Starts the whole flow; the result arrives in mReadRsp.
     */
    public void read() {
        ClientManager.getClient().read(mMac, mService, mCharacter, mReadRsp);
    }

    /**
     * Used by getDeviceCode to send the credential text.
     */
    protected void write(byte[] info) {
        ClientManager.getClient().write(mMac, mService, mCharacter, info, mWriteRsp);
    }

    /**
     * enableNotify and unableNotify deliver their outcomes to mNotifyRsp and mUnnotifyRsp.
     */
    protected void enableNotify() {
        ClientManager.getClient().notify(mMac, mService, mCharacter, mNotifyRsp);
    }

    protected void unableNotify() {
        ClientManager.getClient().unnotify(mMac, mService, mCharacter, mUnnotifyRsp);
    }

    /**
     * Accepts 23 to 517 inclusive: "517" is sent, while "20" is logged and dropped. Null or empty
     * text returns early, and non-numeric text throws NumberFormatException.
     */
    public void requestMtu(String mtuStr) {
        if (TextUtils.isEmpty(mtuStr)) {
            SmartLog.logi("aaa","【requestMtu: MTU不能为空】");
            return;
        }

        int mtu = Integer.parseInt(mtuStr);
        if (mtu < 23 || mtu > 517) {
            SmartLog.logi("aaa","【requestMtu: MTU不不在范围内】");
            return;
        }

        ClientManager.getClient().requestMtu(mMac, mtu, mMtuResponse);
    }

    /**
     * The MTU outcome is only logged, with the negotiated size on success.
     */
    private final BleMtuResponse mMtuResponse = new BleMtuResponse() {
        @Override
        public void onResponse(int code, Integer data) {
            if (code == 0) {
                SmartLog.logi("aaa","【BleMtuResponse: Success, request mtu success,mtu = " + data);
            } else {
                SmartLog.logi("aaa","【BleMtuResponse: Fail, request mtu failed");
            }
        }
    };

    /**
     * Only logs the disconnect; teardown is done by BleDeviceConnect's own listener.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // 32: disconnected
            if (status == 32) {
                SmartLog.logi("aaa","【BleConnectStatusListener: 连接已断开】");
            }
        }
    };

    public void registerConnectStatusListener() {
        ClientManager.getClient().registerConnectStatusListener(mMac, mConnectStatusListener);
    }

    public void unRegisterConnectStatusListener() {
        // Removes the same listener instance that registerConnectStatusListener added.
        ClientManager.getClient().unregisterConnectStatusListener(mMac, mConnectStatusListener);
    }

    /**
     * On success it reads "device_code" from the JSON body and writes "id <ssid>\npwd
     * <password>\ncode <code>". For example, ssid "Home", an empty password and code "X" give "id
     * Home\npwd \ncode X". The text is encoded with getBytes in the default charset.
     */
    private void getDeviceCode(String client_id, String id) {
        IFlyHome.INSTANCE.getDeviceCode(client_id, id, new ResponseCallback() {
            @Override
            public void onResponse(Response<String> response) {
                if (response.isSuccessful()) {//请求成功
                    try {
                        // A body that is not JSON, or that lacks "device_code", lands in the catch
                        // below and nothing is written.
                        JSONObject jsonObject = new JSONObject(response.body());
                        String deviceCode = jsonObject.getString("device_code");
                        SmartLog.logi("aaa","【getDeviceCode: 成功获取到设备码，设备码为: " + deviceCode);
                        String info;
                        if (password.isEmpty()) {
                            info = "id " + ssid + "\npwd " + "\ncode " + deviceCode;
                        } else {
                            info = "id " + ssid + "\npwd " + password + "\ncode " + deviceCode;
                        }
                        write(info.getBytes());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//请求错误
                    // 设备码被拒（如 Device-Token 已过期）：清掉缓存的 Device-Token，下次重新申请
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .remove("DeviceToken" + deviceId).commit();
                    try {
                        // errorBody().string() can throw IOException, which is caught below; the
                        // generic error line is still logged when the body is null.
                        if (response.errorBody() != null) {
                            SmartLog.loge("【getDeviceCode: %s%s】", "添加失败 - 设备连接时出现错误 - " + response.errorBody().string());
                        }
                        SmartLog.loge("aaa","【getDeviceCode: 添加失败 - 设备连接时出现错误】");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                SmartLog.loge("aaa","【getDeviceCode: 无法验证设备，请稍候重试】");
            }
        });
    }
}
