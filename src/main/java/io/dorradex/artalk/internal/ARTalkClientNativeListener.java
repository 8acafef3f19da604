/*
 * Callbacks the native layer invokes on the client, marked CalledByNative. ARTalkClientImpl
 * implements them, settling login and logout results through pending callbacks and passing the
 * rest to ARTalkClientListener on the main-looper handler.
 */
package io.dorradex.artalk.internal;

import org.talk.CalledByNative;

interface ARTalkClientNativeListener {
    @CalledByNative
    void onLoginSuccess();
    @CalledByNative
    void onLoginFailure(int errCode);
    @CalledByNative
    void onRenewTokenResult(String newToken, int errId);
    @CalledByNative
    void onTokenWillExpire();
    @CalledByNative
    void onTokenExpired();
    @CalledByNative
    void onLogout(int errCode);
    @CalledByNative
    void onConnectionStateChanged(int state, int reason);
    @CalledByNative
    void onNetworkStatus(int txQuality, int rxQuality);
    /**
     * Delivers a raw audio buffer with its sample count, sample rate and channel count.
     */
    @CalledByNative
    void onTalkRecordAudioData(String channelId, byte[] data, int samples, int sample_rate, int channels);
    @CalledByNative
    void onTalkLocalSpeakerAudioData(String channelId, byte[] data, int samples, int sample_rate, int channels);
    @CalledByNative
    void onTalkRecordFile(String channelId, String filePath);
}
