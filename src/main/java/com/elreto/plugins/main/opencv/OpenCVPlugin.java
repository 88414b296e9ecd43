/*
 * A Cordova plugin that connects JavaScript calls to a native camera screen and to OpenCV image
 * matching. initialize loads the OpenCV libraries. execute answers its three actions only when
 * camera hardware exists, and registers the plugin on EventBus. takePicture opens a camera
 * activity whose results arrive later as NativeMessage events. matchPicture runs an OpenCVImage
 * search under the storage base and answers through a main-thread Handler. savePictureData builds
 * a description JSON synchronously and sends it back.
 */
package com.elreto.plugins.main.opencv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elreto.main.base.NativeMessage;
import com.elreto.main.camera.NativeCamera1Activity;
import com.elreto.main.camera.NativeCamera2Activity;
import com.elreto.main.constant.GeneralConstant;
import com.elreto.main.util.CameraUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import java.io.File;
import java.io.IOException;

public class OpenCVPlugin extends CordovaPlugin {
    private static final String TAKE_PCTURE_ACTION = "takePicture";
    private static final String MATCH_PCTURE_ACTION = "matchPicture";
    private static final String SAVE_PCTURE_DATA_ACTION = "savePictureData";
    /**
     * Success value sent to JavaScript when no stored description is close enough, so callers tell
     * the outcome by value rather than by error.
     */
    private static final String NO_MATCH = "nomatch";

    private String TAG = "OpenCVPlugin";

    private Context mContext;

    private OpenCVImage mOpenCVImage;

    /**
     * One callback per action, because replies arrive later and on other threads.
     */
    private CallbackContext mImageContentCallbackContext;
    private CallbackContext mImageContentDescriptionCallbackContext;
    private CallbackContext mOpenCVImageMatchResultCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        this.mContext = cordova.getActivity();
        // Needs the activity as context, which is why it is built here rather than where the field
        // is declared.
        mLoaderCallback = new BaseLoaderCallback(mContext) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    default:
                        break;
                }
            }
        };

        Log.i(TAG, "Initialize OpenCVPlugin...");

        // init opencv engine.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync("3.3.0", mContext, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Without camera hardware every action falls through to false, which Cordova reports as an
        // unknown action.
        if (CameraUtil.isCameraHardwareExist(mContext)) {
            // The guard avoids a second registration on later calls, which EventBus rejects with
            // an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            if (action.equals(TAKE_PCTURE_ACTION)) {
                mImageContentCallbackContext = callbackContext;

                launchNativeCameraActivity(0);
                return true;
            } else if (action.equals(MATCH_PCTURE_ACTION)) {
                mOpenCVImageMatchResultCallbackContext = callbackContext;

                // args[0] is the target image and args[1] the directory of descriptions, both
                // relative to the storage base.
                String sampleFilePath = resolveInSdcardDir(args.getString(0));
                String targetDirPath = resolveInSdcardDir(args.getString(1));
                if (sampleFilePath == null || targetDirPath == null) {
                    callbackContext.error("Invalid path");
                    return true;
                }

                Log.i(TAG, "matchPicture - Sample: " + sampleFilePath + ", TargetDir: " + targetDirPath);

                // Each call matches on its own OpenCVImage, and its answer goes to its own callback.
                mOpenCVImage = new OpenCVImage();
                mOpenCVImage.setTargetDir(targetDirPath);
                // The main looper delivers results on the UI thread, whichever worker thread sends
                // them.
                mOpenCVImage.setCallbackHandler(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Restores this call's own callback before delegating, since a later
                        // matchPicture may have replaced the shared field.
                        mOpenCVImageMatchResultCallbackContext = callbackContext;
                        mHandler.handleMessage(msg);
                    }
                });
                mOpenCVImage.match(sampleFilePath);

                return true;
            } else if (action.equals(SAVE_PCTURE_DATA_ACTION)) {
                mImageContentDescriptionCallbackContext = callbackContext;

                String sampleFilePath = resolveInSdcardDir(args.getString(0));
                if (sampleFilePath == null) {
                    callbackContext.error("Invalid path");
                    return true;
                }

                Log.i(TAG, "savePictureData - Sample: " + sampleFilePath);

                // Runs on the calling thread, and a reply is sent only when a result comes back.
                JSONObject sampleObj = OpenCVUtil.getKeyPointNumAndMatAsJson(sampleFilePath);
                if (sampleObj != null) {
                    sendDataBackToJs(mImageContentDescriptionCallbackContext, sampleObj.toString());
                    Log.i(TAG, "Key Point: " + sampleObj.getInt("mat_of_key_point_num"));
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Ends the camera data subscription that execute made, if any.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the joined path only when its canonical form stays inside the canonical base. A path
     * such as ../x that climbs out of the base, or a failed resolution, gives null. Matching on
     * base plus separator keeps a sibling such as base name plus extra letters from passing.
     */
    private String resolveInSdcardDir(String relativePath) {
        String path = GeneralConstant.SDCARD_DIR + relativePath;
        try {
            String base = new File(GeneralConstant.SDCARD_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.equals(base) || target.startsWith(basePrefix)) {
                return path;
            }
        } catch (IOException e) {
            Log.e(TAG, "resolve path failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * No status is acted on, so nothing here waits for the asynchronous load to finish. Built in
     * initialize, once mContext holds the activity.
     */
    private BaseLoaderCallback mLoaderCallback;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OpenCVImage.BEST_MATCH_SIMILARITY: {
                    // OpenCVImage sends the name of the closest image as the message object
                    String imgName = (String) msg.obj;
                    Log.i(TAG, String.format("图片: %s", imgName));

                    // Plain success ends this callback.
                    mOpenCVImageMatchResultCallbackContext.success(imgName);
                    break;
                }
                case OpenCVImage.NO_MATCH_SIMILARITY:
                    mOpenCVImageMatchResultCallbackContext.success(NO_MATCH);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mode goes to the camera activity as an extra. takePicture always passes 0.
     */
    protected void launchNativeCameraActivity(int mode) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mode", mode);

        // The Camera2 screen is chosen when the device supports it, otherwise Camera1.
        if (CameraUtil.hasCamera2(mContext)) {
            Log.i(TAG, mode + " - Use Camera2");
            intent.setClass(mContext, NativeCamera2Activity.class);
        } else {
            Log.i(TAG, mode + " - Use Camera1");
            intent.setClass(mContext, NativeCamera1Activity.class);
        }

        mContext.startActivity(intent);
    }

    /**
     * Delivered off the main thread, and every camera message is forwarded to the takePicture
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCameraDataReceived(NativeMessage message) {
        Log.i(TAG, "NativeMessage received: " + message.toString());

        sendDataBackToJs(mImageContentCallbackContext, message.getContent());
    }

    protected void sendDataBackToJs(CallbackContext callbackContext, String msg) {

        if (callbackContext != null) {
            Log.i(TAG, "Send Data with callbackId: " + callbackContext.getCallbackId());

            PluginResult result = new PluginResult(PluginResult.Status.OK, msg);
            // Keeping the callback lets the same JavaScript callback receive later results, such
            // as further camera messages.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }
}
