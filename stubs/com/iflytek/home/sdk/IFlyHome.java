// Stand-in for the iFLYOS home SDK's IFlyHome (a Kotlin object, hence INSTANCE), written from the app's
// calls: init and setCustomToken keep their state; getDeviceCode asks the device-code service (setting
// iflyos.device.code.url; standin.IflyosService here) with Retrofit and answers on the main thread.
package com.iflytek.home.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.home.sdk.callback.ResponseCallback;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public final class IFlyHome {
    public static final IFlyHome INSTANCE = new IFlyHome();
    public static final String DEVICE_CODE_URL = System.getProperty("iflyos.device.code.url",
            "https://home.iflyos.example/v1/device_code");

    public enum LoginWay { CUSTOM_TOKEN }

    private LoginWay mLoginWay;
    private String mToken;

    interface DeviceCodeApi {
        @FormUrlEncoded
        @POST
        Call<String> deviceCode(@Url String url, @Header("Authorization") String auth,
                @Field("client_id") String clientId, @Field("device_id") String deviceId);
    }

    private IFlyHome() {
    }

    public void init(Context context, String appId, LoginWay way) {
        mLoginWay = way;
    }

    public void setCustomToken(String token) {
        mToken = token;
    }

    public void getDeviceCode(String clientId, String deviceId, final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(DEVICE_CODE_URL).resolve("/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
        String auth = mLoginWay == LoginWay.CUSTOM_TOKEN && mToken != null ? "Bearer " + mToken : null;
        retrofit.create(DeviceCodeApi.class).deviceCode(DEVICE_CODE_URL, auth, clientId, deviceId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        callback.onResponse(response);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        callback.onFailure(call, t);
                    }
                });
    }
}
