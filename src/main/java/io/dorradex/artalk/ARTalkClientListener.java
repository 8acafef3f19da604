package io.dorradex.artalk;

//ART callback interface
public interface ARTalkClientListener {

    /**
     * Token renewal result return
     * @param errId error code
     */
    void onRenewTokenResult(String newToken, int errId);

    /**
     * Token is about to be invalid
     */
    void onTokenWillExpire();

    /**
     * Token invalidation
     */
    void onTokenExpired();

    /**
     * RTC connection status changes
     *
     * @param state ：Connection status
     * @param reason ：Causes of status change
     */
    void onConnectionStateChanged(int state, int reason);

    /**
     * Callback network quality
     *
     * @param txQuality ：Current uplink network quality
     * @param rxQuality ：Current downlink network quality
     */
    void onNetworkStatus(int txQuality, int rxQuality);

    /**
     * Obtain microphone data through the callback layer
     *
     * @param channelId ：Room ID
     * @param data        :data
     * @param samples     :Number of samples
     * @param sample_rate :Sampling Rate
     * @param channels    :Sound channel
     */
    void onTalkRecordAudioData(String channelId, byte[] data, int samples, int sample_rate, int channels);

    /**
     * Obtain local remote user audio data through the callback layer
     *
     * @param channelId ：room_id
     * @param data        :data
     * @param samples     :Number of samples
     * @param sample_rate :Sampling Rate
     * @param channels    :Sound channel
     */
    void onTalkLocalSpeakerAudioData(String channelId, byte[] data, int samples, int sample_rate, int channels);

    /**
     * Audio recording file（Only recorded audio data is generated）
     *
     * @param channelId : Room ID
     * @param filePath ：Audio recording file 
     */
    void onTalkRecordFile(String channelId, String filePath);
}
