/*
 * A Cordova plugin whose work all happens once in initialize, with the hosting activity as the
 * context for the update check; SDK init starts after checkUpdateInfo returns.
 */
package com.elreto.plugins.main.caminit;

import android.content.Context;

import com.velrevia.sdk.VelreViaSDK;
import com.elreto.main.update.UpdateManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * When the plugin is created, it checks for app updates and initialises the VelreVia SDK.
 */
public class CaminitPlugin extends CordovaPlugin {
    private Context context;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity();
        UpdateManager um = new UpdateManager(context);
        um.checkUpdateInfo();
        initSDK();
    }

    /**
     * Every action, known or not, returns true and the callback is never answered, so calls from
     * the web side get no result.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return true;
    }

    private void initSDK(){
        VelreViaSDK.init(new VelreViaSDKInitCallback());
    }

    /**
     * Both callbacks are empty, so the SDK's init outcome and its two int arguments are ignored.
     */
    private class VelreViaSDKInitCallback implements VelreViaSDK.VelreViaInitCallback {
        @Override
        public void onSuccess(int arg0, int arg1){

        }
        @Override
        public void onFali(int arg0, int arg1){

        }
    }
}
