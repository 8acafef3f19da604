/*
 * Callbacks the native layer invokes on a channel object, marked CalledByNative; ARTalkChannelImpl
 * implements them and reposts each one to its application handler.
 */
package io.dorradex.artalk.internal;

import org.talk.CalledByNative;

interface ARTalkChannelNativeListener {


    /**
     * The join outcome events settle the pending join callback.
     */
    @CalledByNative
    void onJoinSuccess();

    @CalledByNative
    void onJoinFailure(int errorCode);

    @CalledByNative
    void onLeave(int errorCode);

    @CalledByNative
    void onPushToTalkResult(int code);

    @CalledByNative
    void onPushToTalkEnded(int code);

    @CalledByNative
    void onUserIsTalkOn(String userId, String userData, int talker);

    @CalledByNative
    void onUserIsTalkOff(String userId, String userData);

    @CalledByNative
    void onUserStreamOn(String userId, String userData);

    @CalledByNative
    void onUserStreamOff(String userId, String userData);

}
