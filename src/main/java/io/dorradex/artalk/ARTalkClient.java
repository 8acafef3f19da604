/*
 * Public entry point of the talk SDK. A static factory builds the client, and the abstract methods
 * cover login and logout with asynchronous callbacks, token renewal, default audio quality, local
 * audio capture and recording switches, channel creation and log settings. Callers create the
 * client, log in, then create channels from it; the implementation shown releases its live
 * channels on logout and on release.
 */
package io.dorradex.artalk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.dorradex.artalk.internal.ARTalkClientImpl;
import io.dorradex.artalk.internal.NativeLoader;

public abstract class ARTalkClient {
    private static ARTalkClientImpl instance = null;

    /**
     * 创建客户端实例
     *
     * @param context  应用上下文
     * @param AppId   AppId
     * @param clientListener  客户端各回调通知
     */
    public static ARTalkClient createInstance(
            @NonNull Context context,
            @NonNull String AppId,
            @NonNull final ARTalkClientListener clientListener
            ) throws Exception {
        // Returns the cached instance if one is set, ignoring the new arguments. Nothing ever
        // assigns the field, though, so each call builds a fresh client.
        if (instance != null) {
            return instance;
        }

        // The native libraries are loaded only after the argument checks pass, because the
        // condition short-circuits. A null context or an empty AppId therefore fails without
        // trying the load, and so does a failed load.
        if (context == null || TextUtils.isEmpty(AppId) || !NativeLoader.initNativeLibs()) {
            throw new RuntimeException("ARTalkClient!!! Please check the parameters of the createInstance function");
        }
        return new ARTalkClientImpl(context, AppId, clientListener);
    }


    public abstract void release();

    public abstract void login(
            @Nullable String Token,
            @NonNull String UserId,
            String UserData,
            @Nullable ResultCallback<Void> callback
    );

    public abstract void logout(@Nullable ResultCallback<Void> callback);

    public abstract int renewToken(String newToken);

    public abstract int setDefaultPushAudioQuality(AudioQuality nQuality);

    public abstract int setDefaultPullAudioQuality(AudioQuality nQuality);

    public abstract int enableLocalMicDataCallback(boolean enable);

    public abstract int enableLocalSpeakerDataCallback(boolean enable, String channelId);

    public abstract int enableLocalAudio(boolean enable);

    public abstract int enableLocalAudioRecord(boolean enable, String audioDir);

    /**
     * Always returns an empty string; this class reports no version.
     */
    public static String getSdkVersion() {
        return "";
    }


    /**
     * The implementation throws RuntimeException when the native channel cannot be created,
     * instead of returning null.
     */
    public abstract ARTalkChannel createChannel(
            @NonNull String channelId,
            ARTalkChannelListener arTalkChannelListener
    );

    public abstract int setLogFile(String logFile);

    public abstract int setLogFilter(int filter);

    public abstract int setLogFileSize(int fileSize);

    public abstract int setParameters(String parameters);
}
