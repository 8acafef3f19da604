/*
 * Concrete client that owns one NativeInstance, registered as its native listener, and the list of
 * channels it created. API calls go to the native instance, with quality enums passed as ordinals
 * and int results returned unchanged. Native events arrive on the listener methods and are
 * reposted onto a main-looper Handler before they reach the user's ARTalkClientListener or a
 * pending callback. Each channel gets this same handler and native instance when created, and
 * release or a successful logout releases every live channel and empties the list.
 */
package io.dorradex.artalk.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.dorradex.artalk.ARTalkChannel;
import io.dorradex.artalk.ARTalkChannelListener;
import io.dorradex.artalk.ARTalkClient;
import io.dorradex.artalk.ARTalkClientListener;
import io.dorradex.artalk.AudioQuality;
import io.dorradex.artalk.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.talk.ContextUtils;

public class ARTalkClientImpl extends ARTalkClient implements ARTalkClientNativeListener {
    /**
     * Static, so it is shared by all instances; each constructor replaces it with a handler on the
     * given context's main looper.
     */
    private static volatile Handler applicationHandler;
    /**
     * Channels created by this client; emptied on release and on a successful logout.
     */
    protected List<ARTalkChannelImpl> channelList = new ArrayList<>();

    private NativeInstance nativeInstance;

    private ARTalkClientListener clientListener;

    /**
     * Guards the login and logout callbacks between the calling thread and the handler thread.
     */
    private final byte[] mTalkCallbackLock = new byte[0];
    private Context mContext;

    /**
     * Pending login callback, stored only when native login returns 0 and handed out once by
     * onLoginSuccess or onLoginFailure.
     */
    private ResultCallback<Void> mLoginCallback;
    private ResultCallback<Void> mLogoutCallback;

    public ARTalkClientImpl(@NonNull Context context,
                            @NonNull String AppId,
                            @NonNull final ARTalkClientListener clientListener
    ) {
        this.mContext = context;
        // Context utilities are initialized first; the native instance then gets the AppId, a log
        // file named ar_rtk_sdk.log inside the directory from getAppPrivateStorageDir, and this
        // object as its listener.
        ContextUtils.initialize(context);
        //This is where the call to the Native layer is made
        nativeInstance = new NativeInstance(
                AppId,
                getAppPrivateStorageDir(context) + "/ar_rtk_sdk.log",
                this
        );
        // Main-looper handler that every native event is reposted to and that each new channel
        // receives.
        applicationHandler = new Handler(context.getMainLooper());
        this.clientListener = clientListener;
        AssetManager assetManager = context.getAssets();
        nativeInstance.setAssetManager(assetManager);
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted and that
     * directory is returned, otherwise the internal files directory; for example, an unmounted
     * card gives the getFilesDir path.
     */
    private String getAppPrivateStorageDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extStorage = context.getExternalFilesDir(null);
            if (extStorage != null)
                return extStorage.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    @Override
    public void release() {
        // Channels already released by the caller report isNativeOk false and are skipped; all
        // channels are released before the native client itself.
        for (ARTalkChannelImpl impl : channelList) {
            if (impl.isNativeOk()) {
                impl.release();
            }
        }
        channelList.clear();
        nativeInstance.release();
    }

    @Override
    public void login(@Nullable String Token,
                      @NonNull String UserId,
                      String UserData,
                      @Nullable final ResultCallback<Void> callback
    ) {
        synchronized (mTalkCallbackLock) {
            // Non-empty user data is first sent through nativeSetParameters as a SetUserData
            // command, for example {"Cmd":"SetUserData","UserData":"x"}, before login is called; a
            // JSON error is printed and login still goes ahead.
            if (!TextUtils.isEmpty(UserData)) {
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("Cmd", "SetUserData");
                    parameters.put("UserData", UserData);
                    nativeInstance.nativeSetParameters(parameters.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A nonzero return fails the callback right away; on 0 the callback waits for the
            // native login result.
            int ret = nativeInstance.login(Token, UserId);
            if (ret == 0) {
                mLoginCallback = callback;
            } else if (callback != null) {
                callback.onFailure(ret);
            }
        }
    }

    @Override
    public void logout(@Nullable ResultCallback<Void> callback) {
        synchronized (mTalkCallbackLock) {
            // On a 0 return every live channel is released and the callback succeeds at once on
            // the calling thread, not through onLogout.
            int ret = nativeInstance.logout();
            if (ret == 0) {
                for (ARTalkChannelImpl impl : channelList) {
                    if (impl.isNativeOk()) {
                        impl.release();
                    }
                }
                channelList.clear();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else if (callback != null) {
                callback.onFailure(ret);
            }
        }
    }

    @Override
    public int renewToken(String newToken) {
        return nativeInstance.reNewToken(newToken);
    }

    @Override
    public int setDefaultPushAudioQuality(AudioQuality nQuality) {

        // Quality is sent by ordinal, for example Ultra becomes 3.
        return nativeInstance.setDefaultPushAudioQuality(nQuality.ordinal());
    }

    @Override
    public int setDefaultPullAudioQuality(AudioQuality nQuality) {

        return nativeInstance.setDefaultPullAudioQuality(nQuality.ordinal());
    }


    @Override
    public int enableLocalMicDataCallback(boolean enable) {
        return nativeInstance.enableLocalMicDataCallback(enable);
    }

    @Override
    public int enableLocalSpeakerDataCallback(boolean enable, String channelId) {
        return nativeInstance.enableLocalSpeakerDataCallback(enable, channelId);
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        return nativeInstance.enableLocalAudio(enable);
    }

    @Override
    public int enableLocalAudioRecord(boolean enable, String audioDir) {
        return nativeInstance.enableLocalAudioRecord(enable, audioDir);
    }

    @Override
    public ARTalkChannel createChannel(
            @NonNull String channelId,
            ARTalkChannelListener arTalkChannelListener
    ) {
        // Only when a native handle was created is the channel given the handler and added to the
        // list; otherwise RuntimeException is thrown and the channel is not tracked.
        ARTalkChannelImpl talkChannel = new ARTalkChannelImpl();
        boolean success = talkChannel.attach(nativeInstance, channelId, arTalkChannelListener);
        if (success) {
            talkChannel.setApplicationHandler(applicationHandler);
            channelList.add(talkChannel);
            return talkChannel;
        } else {
            throw new RuntimeException("not allowed create the ArLivePushKit!");
        }
    }

    public int setLogFile(String logFile) {
        return nativeInstance.nativeSetLogFile(logFile);
    }

    public int setLogFilter(int filter) {
        return nativeInstance.nativeSetLogFilter(filter);
    }

    public int setLogFileSize(int fileSize) {
        return nativeInstance.nativeSetLogFileSize(fileSize);
    }

    /**
     * The raw parameter string goes straight to native code; login uses the same call to send user
     * data as JSON.
     */
    public int setParameters(String parameters) {
        return nativeInstance.nativeSetParameters(parameters);
    }


    @Override
    public void onLoginSuccess() {
        // Takes and clears the pending login callback under the lock, then calls it outside the
        // lock so user code does not run while holding it.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<Void> curCb = null;
                synchronized (mTalkCallbackLock) {
                    curCb = mLoginCallback;
                    mLoginCallback = null;
                }
                if (curCb != null) {
                    curCb.onSuccess(null);
                }

            }
        });
    }

    @Override
    public void onLoginFailure(final int errCode) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same hand-off as onLoginSuccess, passing on the native error code.
                ResultCallback<Void> curCb = null;
                synchronized (mTalkCallbackLock) {
                    curCb = mLoginCallback;
                    mLoginCallback = null;
                }
                if (curCb != null) {
                    curCb.onFailure(errCode);
                }
            }
        });


    }

    @Override
    public void onRenewTokenResult(final String newToken, final int errId) {
        // Listener events run on the handler thread; while the listener is null they are dropped.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onRenewTokenResult(newToken, errId);
                }
            }
        });


    }

    @Override
    public void onTokenWillExpire() {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onTokenWillExpire();
                }
            }
        });

    }

    @Override
    public void onTokenExpired() {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onTokenExpired();
                }
            }
        });


    }

    @Override
    public void onLogout(final int errCode) {
        // Settles a pending logout callback if one is set: code 0 maps to onSuccess, any other
        // code to onFailure.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<Void> curCb = null;
                synchronized (mTalkCallbackLock) {
                    curCb = mLogoutCallback;
                    mLogoutCallback = null;
                }
                if (curCb != null) {
                    if (errCode == 0) {
                        curCb.onSuccess(null);
                    } else {
                        curCb.onFailure(errCode);
                    }
                }
            }
        });
    }

    @Override
    public void onConnectionStateChanged(final int state, final int reason) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onConnectionStateChanged(state, reason);
                }
            }
        });
    }

    @Override
    public void onNetworkStatus(final int txQuality, final int rxQuality) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientListener != null) {
                    clientListener.onNetworkStatus(txQuality, rxQuality);
                }
            }
        });

    }

    @Override
    public void onTalkRecordAudioData(final String channelId, final byte[] data, final int samples, final int sample_rate, final int channels) {
        // The audio buffer array is handed to the listener later on the handler thread, without
        // being copied here.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                //执行对应的ToUI的函数
                if (clientListener != null) {
                    clientListener.onTalkRecordAudioData(channelId, data, samples, sample_rate, channels);
                }
            }
        });

    }

    @Override
    public void onTalkLocalSpeakerAudioData(final String channelId, final byte[] data, final int samples, final int sample_rate, final int channels) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                //执行对应的ToUI的函数
                if (clientListener != null) {
                    clientListener.onTalkLocalSpeakerAudioData(channelId, data, samples, sample_rate, channels);
                }
            }
        });

    }

    @Override
    public void onTalkRecordFile(final String channelId, final String filePath) {
        // The recording file path is passed on, with its channel id, on the handler thread.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                //执行对应的ToUI的函数
                if (clientListener != null) {
                    clientListener.onTalkRecordFile(channelId, filePath);
                }
            }
        });
    }
}
