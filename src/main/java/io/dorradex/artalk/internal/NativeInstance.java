/*
 * Binds one native engine client through JNI. The constructor asks native code for a client and
 * keeps the returned long, and every other method runs natively against that instance. Channel
 * methods take a second handle, the long that createChannel returned, so a channel must exist
 * before any channel call. That handle is passed to each channel call until channelRelease. The
 * listeners given to nativeCreate and createChannel are the objects the engine calls back into.
 */
package io.dorradex.artalk.internal;

import android.content.res.AssetManager;

/**
 * JNI binding of one native client. nativeHandle is the engine's client; every channel call takes
 * the channel handle that createChannel returned.
 */
class NativeInstance {
    /**
     * Final, so each Java object stays tied to the one native client created in its constructor.
     */
    private final long nativeHandle;

    NativeInstance(String appId, String logFile, ARTalkClientNativeListener listener) {
        // The native library must already be loaded when this runs; otherwise the native call
        // throws UnsatisfiedLinkError.
        nativeHandle = nativeCreate(appId, logFile, listener);
    }

    private static native long nativeCreate(String appId, String logFile, ARTalkClientNativeListener listener);

    native void setAssetManager(AssetManager assetManager);

    native void release();

    native int login(String token, String userId);

    native int logout();

    native int reNewToken(String newToken);

    native int setDefaultPushAudioQuality(int quality);

    native int setDefaultPullAudioQuality(int quality);

    native int enableLocalMicDataCallback(boolean enable);

    native int enableLocalSpeakerDataCallback(boolean enable, String channelId);

    native int enableLocalAudio(boolean enable);

    native int enableLocalAudioRecord(boolean enable, String audioDir);

    /**
     * The returned long is the handle that every channel* method below takes as its first
     * argument.
     */
    native long createChannel(String channelId, ARTalkChannelNativeListener listener);

    /**
     * ARTalkClientTest expects no call here with a zero handle once a channel has been released by
     * hand.
     */
    native void channelRelease(long channel);

    native int channelJoin(long channel);

    native int channelLeave(long channel);

    native int channelSetLevel(long channel, int level);

    native int channelGetLevel(long channel);

    native int channelSetPushAudioQuality(long channel, int quality);

    native int channelSetPullAudioQuality(long channel, int quality);

    native int channelPushToTalk(long channel, int talkOnTime);

    native int channelStopPushToTalk(long channel);

    native int channelMuteAllRemoteAudio(long channel, boolean mute);

    native int channelBreakTalk(long channel);

    native int channelEnableAudioStream(long channel, boolean enable);

    /**
     * After this call the engine writes its later lines to the new file, as
     * logSettingsReachTheEngineInTheNewLogFile checks.
     */
    native int nativeSetLogFile(String logFile);

    native int nativeSetLogFilter(int filter);

    native int nativeSetLogFileSize(int fileSize);

    native int nativeSetParameters(String parameters);
}
