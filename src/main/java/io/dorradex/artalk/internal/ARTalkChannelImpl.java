/*
 * Java side of one native channel. attach asks the native instance for a channel handle and
 * registers this object as its native listener, and every channel call then passes that handle to
 * NativeInstance. Native events arrive through the listener methods and are reposted onto the
 * application Handler, so user callbacks run on the thread that handler serves. Join and leave
 * callbacks wait in fields until the matching native event arrives, and each is handed out once.
 * attach and setApplicationHandler must both run before any call or event;
 * ARTalkClientImpl.createChannel does both.
 */
package io.dorradex.artalk.internal;

import android.os.Handler;

import io.dorradex.artalk.ARTalkChannel;
import io.dorradex.artalk.ARTalkChannelListener;
import io.dorradex.artalk.AudioQuality;
import io.dorradex.artalk.ResultCallback;

public class ARTalkChannelImpl extends ARTalkChannel implements ARTalkChannelNativeListener {
    /**
     * Guards attach and detach so the handle is set or cleared as one step; the other native calls
     * read nativeId without taking it.
     */
    private final byte[] mNativeLock = new byte[0];
    /**
     * Native channel handle; 0 means not created or already released.
     */
    private long nativeId;
    private NativeInstance nativeInstance;

    public void setApplicationHandler(Handler applicationHandler) {
        this.applicationHandler = applicationHandler;
    }

    /**
     * Handler passed in by ARTalkClientImpl, built on the main looper; posting to it moves native
     * events onto that thread.
     */
    private Handler applicationHandler;

    private ARTalkChannelListener channelListener;
    private String channelId;
    /**
     * Pending join callback, set only when channelJoin returns 0 and cleared by the first join
     * result event.
     */
    private ResultCallback<Void> mJoinChannelCallback;
    private ResultCallback<Void> mLeaveChannelCallback;
    /**
     * Guards both pending callbacks, which are touched from the caller's thread and from the
     * handler thread.
     */
    private final byte[] mChannelCallbackLock = new byte[0];

    /**
     * Returns false when native createChannel gives a 0 handle; the fields are still assigned in
     * that case.
     */
    boolean attach(NativeInstance nativeInstance, String channelId, ARTalkChannelListener channelListener){
        synchronized (mNativeLock) {
            this.nativeInstance = nativeInstance;
            this.channelListener = channelListener;
            this.channelId = channelId;
            this.nativeId = nativeInstance.createChannel(channelId, this);
            return this.nativeId != 0;
        }
    }

    /**
     * Zeroing the handle makes isNativeOk report false, which lets ARTalkClientImpl skip channels
     * already released through this object.
     */
    void detach() {
        synchronized (mNativeLock) {
            nativeInstance.channelRelease(nativeId);
            nativeId = 0;
        }
    }

    boolean isNativeOk() {
        return nativeId != 0;
    }


    /**
     * A nonzero native return fails the callback at once and is also returned; on 0 the callback
     * waits for onJoinSuccess or onJoinFailure. A later successful join replaces a callback that
     * is still pending.
     */
    public int join(ResultCallback<Void> callback) {
        synchronized (mChannelCallbackLock) {
            int ret = nativeInstance.channelJoin(nativeId);
            if (ret == 0) {
                mJoinChannelCallback = callback;
            } else if (callback != null) {
                callback.onFailure(ret);
            }
            return ret;
        }
    }

    /**
     * Same pattern as join; the stored callback is settled by onLeave, where error code 0 means
     * success.
     */
    public int leave(ResultCallback<Void> callback) {
        synchronized (mChannelCallbackLock) {
            int ret = nativeInstance.channelLeave(nativeId);
            if (ret == 0) {
                mLeaveChannelCallback = callback;
            } else if (callback != null) {
                callback.onFailure(ret);
            }
            return ret;
        }
    }

    public int setLevel(int level) {
        return nativeInstance.channelSetLevel(nativeId, level);
    }

    public int getLevel() {
        return nativeInstance.channelGetLevel(nativeId);
    }

    public int setPushAudioQuality(AudioQuality nQuality) {
        // The enum ordinal is the native value, for example AudioQuality.High is sent as 2.
        return nativeInstance.channelSetPushAudioQuality(nativeId, nQuality.ordinal());
    }

    public int setPullAudioQuality(AudioQuality nQuality) {
        return nativeInstance.channelSetPullAudioQuality(nativeId, nQuality.ordinal());
    }

    public int pushToTalk(int nTalkOnTime) {
        return nativeInstance.channelPushToTalk(nativeId, nTalkOnTime);
    }

    public int stopPushToTalk() {
        return nativeInstance.channelStopPushToTalk(nativeId);
    }

    public int muteAllRemoteAudio(boolean mute) {
        return nativeInstance.channelMuteAllRemoteAudio(nativeId, mute);
    }

    public int breakTalk() {
        return nativeInstance.channelBreakTalk(nativeId);
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public int enableAudioStream(boolean enable) {
        return nativeInstance.channelEnableAudioStream(nativeId, enable);
    }

    @Override
    public void release() {
        detach();
    }

    @Override
    public void onJoinSuccess() {
        // Runs on the handler thread; the callback is taken and cleared under the lock, so only
        // one result event delivers it.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<Void> curCb = null;
                synchronized (mChannelCallbackLock) {
                    if (mJoinChannelCallback != null) {
                        curCb = mJoinChannelCallback;
                        mJoinChannelCallback = null;
                    }
                    if (curCb != null) {
                        curCb.onSuccess(null);
                    }
                }
            }
        });
    }

    @Override
    public void onJoinFailure(final int errorCode) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<Void> curCb = null;
                synchronized (mChannelCallbackLock) {
                    if (mJoinChannelCallback != null) {
                        curCb = mJoinChannelCallback;
                        mJoinChannelCallback = null;
                    }
                    if (curCb != null) {
                        curCb.onFailure(errorCode);
                    }
                }
            }
        });
    }

    @Override
    public void onLeave(final int errorCode) {
        // Settles the leave callback: code 0 maps to onSuccess, any other code to onFailure with
        // that code.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<Void> curCb = null;
                synchronized (mChannelCallbackLock) {
                    if (mLeaveChannelCallback != null) {
                        curCb = mLeaveChannelCallback;
                        mLeaveChannelCallback = null;
                    }
                    if (curCb != null) {
                        if (errorCode == 0) {
                            curCb.onSuccess(null);
                        } else {
                            curCb.onFailure(errorCode);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPushToTalkResult(final int code) {
        // Listener events are passed through unchanged; while the listener is null they are
        // dropped.
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onPushToTalkResult(code);
                }
            }

        });
    }

    @Override
    public void onPushToTalkEnded(final int code) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onPushToTalkEnded(code);
                }
            }

        });
    }

    @Override
    public void onUserIsTalkOn(final String userId, final String userData, final int talker) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onUserIsTalkOn(userId, userData, talker);
                }
            }

        });
    }

    @Override
    public void onUserIsTalkOff(final String userId, final String userData) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onUserIsTalkOff(userId, userData);
                }
            }

        });


    }

    @Override
    public void onUserStreamOn(final String userId, final String userData) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onUserStreamOn(userId, userData);
                }
            }

        });


    }

    @Override
    public void onUserStreamOff(final String userId, final String userData) {
        applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (channelListener != null) {
                    channelListener.onUserStreamOff(userId, userData);
                }
            }

        });
    }
}
