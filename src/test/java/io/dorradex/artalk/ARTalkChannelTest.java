/*
 * Tests the channel API as an app uses it. Each test creates a channel on the shared client and
 * drives it directly, or calls ARTalkChannelImpl's engine callbacks from another thread. It then
 * drains the main looper and compares the Recorder's events and the engine log's channel lines.
 * Listener events only arrive after idle(), so each assertion about them follows an idle call.
 */
package io.dorradex.artalk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.dorradex.artalk.internal.ARTalkChannelImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ARTalkChannelTest extends EngineTest {

    /** The engine's lines about channels, with the handle left out. */
    private List<String> channelLog() throws Exception {
        // Keeps only lines starting with "channel", so client-level calls such as login do not
        // disturb the expected sequences.
        List<String> lines = new ArrayList<>();
        for (String line : log()) {
            if (line.startsWith("channel")) {
                // Drops the first space-and-number, which is the handle: "channelSetLevel -42 4"
                // becomes "channelSetLevel 4". The optional minus covers negative handles.
                lines.add(line.replaceFirst(" -?\\d+", ""));
            }
        }
        return lines;
    }

    @Test
    public void createChannelKeepsItsIdAndThrowsWhenRefused() {
        assertEquals("room", client.createChannel("room", recorder).getChannelId());
        try {
            // An empty id is refused, and the refusal must surface as a RuntimeException rather
            // than as a channel.
            client.createChannel("", recorder);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void joinAndLeaveCompleteOnTheMainLooperOnce() throws Exception {
        // No channel listener; join and leave report only through the callback each one is given.
        ARTalkChannel channel = client.createChannel("room", null);
        channel.join(recorder);
        // A failure reported after join was already answered must not produce a second result, so
        // only one onSuccess for join is expected below.
        fromEngineThread(() -> ((ARTalkChannelImpl) channel).onJoinFailure(7));
        // Nothing reaches the recorder until the main looper runs.
        assertTrue(recorder.events.isEmpty());
        idle();
        channel.leave(recorder);
        idle();
        assertEquals(asList("onSuccess", "onSuccess"), recorder.events);
        channel.release();
        // After release, join fails at once with REFUSED; no idle() is needed for this failure to
        // appear.
        channel.join(recorder);
        assertEquals(asList("onSuccess", "onSuccess", "onFailure " + REFUSED), recorder.events);
    }

    @Test
    public void pushToTalkAndOtherTalkersReachTheListener() throws Exception {
        ARTalkChannel channel = client.createChannel("room", recorder);
        channel.pushToTalk(30);
        channel.stopPushToTalk();
        channel.breakTalk();
        fromEngineThread(() -> {
            ((ARTalkChannelImpl) channel).onUserIsTalkOn("bob", "vip", 2);
            ((ARTalkChannelImpl) channel).onUserIsTalkOff("bob", "vip");
        });
        idle();
        // The push-to-talk results come first because they were posted before the engine-thread
        // events.
        assertEquals(asList("onPushToTalkResult 0", "onPushToTalkEnded 1", "onUserIsTalkOn bob vip 2",
                "onUserIsTalkOff bob vip"), recorder.events);
        // The talk time given to pushToTalk reaches the engine unchanged.
        assertEquals(asList("channelPushToTalk 30", "channelStopPushToTalk", "channelBreakTalk"), channelLog());
    }

    @Test
    public void settingsReachTheEngineAndStreamsTheListener() throws Exception {
        ARTalkChannel channel = client.createChannel("room", recorder);
        channel.setLevel(4);
        // The level is read back through the engine, which is why channelGetLevel appears in the
        // log.
        assertEquals(4, channel.getLevel());
        channel.setPushAudioQuality(AudioQuality.Ultra);
        channel.setPullAudioQuality(AudioQuality.Medium);
        channel.muteAllRemoteAudio(true);
        channel.enableAudioStream(false);
        // Audio quality is sent as the enum ordinal: Ultra gives 3 and Medium gives 1.
        assertEquals(asList("channelSetLevel 4", "channelGetLevel", "channelSetPushAudioQuality 3",
                "channelSetPullAudioQuality 1", "channelMuteAllRemoteAudio true", "channelEnableAudioStream false"),
                channelLog());
        fromEngineThread(() -> {
            ((ARTalkChannelImpl) channel).onUserStreamOn("bob", "vip");
            ((ARTalkChannelImpl) channel).onUserStreamOff("bob", "vip");
        });
        idle();
        assertEquals(asList("onUserStreamOn bob vip", "onUserStreamOff bob vip"), recorder.events);
    }

    @Test
    public void channelWithoutListenerDropsItsEvents() throws Exception {
        // Created with a null listener, so push results and stream events have nowhere to go.
        ARTalkChannel channel = client.createChannel("room", null);
        channel.pushToTalk(30);
        fromEngineThread(() -> ((ARTalkChannelImpl) channel).onUserStreamOn("bob", "vip"));
        idle();
        // The recorder was never attached to this channel, so any event it got would mean a wrong
        // listener was used.
        assertTrue(recorder.events.isEmpty());
    }
}
