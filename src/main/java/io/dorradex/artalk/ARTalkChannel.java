/*
 * Abstract API for one talk channel: join and leave with asynchronous result callbacks, talk
 * level, push and pull audio quality, push-to-talk control, remote muting, the audio stream switch
 * and release. In the implementation shown, each int return comes straight from a native call.
 */
package io.dorradex.artalk;

public abstract class ARTalkChannel {
    public abstract int join(ResultCallback<Void> callback);

    public abstract int leave(ResultCallback<Void> callback);

    public abstract int setLevel(int level);

    public abstract int getLevel();

    public abstract int setPushAudioQuality(AudioQuality nQuality);

    public abstract int setPullAudioQuality(AudioQuality nQuality);

    public abstract int pushToTalk(int nTalkOnTime);

    public abstract int stopPushToTalk();

    public abstract int muteAllRemoteAudio(boolean mute);

    public abstract int breakTalk();

    public abstract String getChannelId();

    public abstract int enableAudioStream(boolean enable);

    public abstract void release();
}
