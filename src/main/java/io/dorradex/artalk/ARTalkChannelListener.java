package io.dorradex.artalk;

/**
 * Per-channel events. The implementation delivers every one of them on the main looper, never on
 * the native thread.
 */
public interface ARTalkChannelListener {
    /**
     * 上麦结果返回
     *
     * @param errId 错误码
     */
    void onPushToTalkResult(int errId);

    /**
     * 下麦通知返回
     *
     * @param Id 麦序ID
     */
    void onPushToTalkEnded(int Id);

    /**
     * 收到麦位用户上麦通知
     *
     * @param UserId
     * @param UserData
     * @param Talker
     */
    void onUserIsTalkOn(String UserId, String UserData, int Talker);

    /**
     * 收到麦位用户下麦通知
     *
     * @param UserId
     * @param UserData
     */
    void onUserIsTalkOff(String UserId, String UserData);

    /**
     * 收到用户音频流上报通知
     *
     * @param UserId
     * @param UserData
     */
    void onUserStreamOn(String UserId, String UserData);

    /**
     * 收到用户音频流停止通知
     *
     * @param UserId
     * @param UserData
     */
    void onUserStreamOff(String UserId, String UserData);

}
