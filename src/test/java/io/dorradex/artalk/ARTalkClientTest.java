/*
 * Tests the client API from an app's view: login and logout, token renewal, audio settings,
 * release order and log settings. Each test calls the client and checks the engine's log lines for
 * what reached native code. Engine callbacks are simulated from another thread on
 * ARTalkClientImpl, and the Recorder's events are checked after idle(). The tests also check which
 * results arrive immediately and which wait for the main looper.
 */
package io.dorradex.artalk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.dorradex.artalk.internal.ARTalkClientImpl;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class ARTalkClientTest extends EngineTest {
    /**
     * The listener event expected after a successful login.
     */
    private static final String CONNECTED = "onConnectionStateChanged 3 1";

    @Test
    public void createInstanceNeedsAnAppId() throws Exception {
        assertNotNull(client);
        try {
            // An empty appId must fail creation with a RuntimeException.
            ARTalkClient.createInstance(context, "", recorder);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void loginSendsUserDataFirstAndSucceedsOnTheMainLooper() throws Exception {
        client.login("token", "alice", "vip", recorder);
        List<String> log = log();
        // The user data goes to the engine as a SetUserData parameter just before login, so it is
        // the second-to-last log line.
        assertEquals(asList("nativeSetParameters {\"Cmd\":\"SetUserData\",\"UserData\":\"vip\"}", "login token alice"),
                log.subList(log.size() - 2, log.size()));
        // Login's result is posted, not delivered during the call.
        assertTrue(recorder.events.isEmpty());
        idle();
        // onSuccess is delivered before the connection state event.
        assertEquals(asList("onSuccess", CONNECTED), recorder.events);
    }

    @Test
    public void refusedLoginFailsAtOnceWithoutUserData() throws Exception {
        // A null token is refused. The failure is reported synchronously, and idle() adds no
        // second result.
        client.login(null, "", "", recorder);
        assertEquals(asList("onFailure " + REFUSED), recorder.events);
        idle();
        assertEquals(asList("onFailure " + REFUSED), recorder.events);
        // The refused login never sends user data to the engine.
        assertFalse(log().toString().contains("SetUserData"));
    }

    @Test
    public void logoutReleasesChannelsAndFailsWhenNotLoggedIn() throws Exception {
        // Null user data, listener and callback are accepted for a plain login.
        client.login("token", "alice", null, null);
        ARTalkChannel channel = client.createChannel("room", null);
        client.logout(recorder);
        // Logout's success is reported synchronously, with no idle().
        assertEquals(asList("onSuccess"), recorder.events);
        // Logout released the channel, so join on it fails at once with REFUSED.
        channel.join(recorder);
        // A second logout fails because the client is no longer logged in.
        client.logout(recorder);
        assertEquals(asList("onSuccess", "onFailure " + REFUSED, "onFailure " + REFUSED), recorder.events);
    }

    @Test
    public void renewTokenReportsTheNewToken() throws Exception {
        // renewToken returns the engine's result directly, and the listener also gets the new
        // token after idle().
        assertEquals(0, client.renewToken("fresh"));
        idle();
        assertEquals(asList("onRenewTokenResult fresh 0"), recorder.events);
    }

    @Test
    public void engineEventsReachTheListenerOnlyOnTheMainLooper() throws Exception {
        // The CONNECTED event from this login is queued first, ahead of the engine-thread events
        // below.
        client.login("token", "alice", null, null);
        ARTalkClientImpl impl = (ARTalkClientImpl) client;
        fromEngineThread(() -> {
            impl.onNetworkStatus(4, 5);
            impl.onTokenWillExpire();
            impl.onTokenExpired();
        });
        // Events raised on another thread are not delivered there; they wait for the main looper.
        assertTrue(recorder.events.isEmpty());
        idle();
        assertEquals(asList(CONNECTED, "onNetworkStatus 4 5", "onTokenWillExpire", "onTokenExpired"), recorder.events);
    }

    @Test
    public void defaultAudioQualitySendsTheOrdinal() throws Exception {
        client.setDefaultPushAudioQuality(AudioQuality.High);
        client.setDefaultPullAudioQuality(AudioQuality.Low);
        // Quality is sent as the ordinal: High gives 2 and Low gives 0.
        assertTrue(log().containsAll(asList("setDefaultPushAudioQuality 2", "setDefaultPullAudioQuality 0")));
    }

    @Test
    public void localAudioReachesTheEngineAndItsDataTheListener() throws Exception {
        client.enableLocalAudio(true);
        client.enableLocalAudioRecord(true, "/records");
        client.enableLocalMicDataCallback(true);
        client.enableLocalSpeakerDataCallback(false, "room");
        // Each local audio call reaches the engine with its arguments in order.
        assertTrue(log().containsAll(asList("enableLocalAudio true", "enableLocalAudioRecord true /records",
                "enableLocalMicDataCallback true", "enableLocalSpeakerDataCallback false room")));
        ARTalkClientImpl impl = (ARTalkClientImpl) client;
        fromEngineThread(() -> {
            impl.onTalkRecordFile("room", "/records/1.aac");
            impl.onTalkRecordAudioData("room", new byte[]{1, 2}, 1, 16000, 1);
            impl.onTalkLocalSpeakerAudioData("room", new byte[]{3}, 1, 48000, 2);
        });
        idle();
        // Byte arrays are compared through Arrays.toString, so {1, 2} is written as "[1, 2]".
        assertEquals(asList("onTalkRecordFile room /records/1.aac", "onTalkRecordAudioData room [1, 2] 1 16000 1",
                "onTalkLocalSpeakerAudioData room [3] 1 48000 2"), recorder.events);
    }

    @Test
    public void releaseFreesChannelsOnceAndThenTheClient() throws Exception {
        ARTalkChannel released = client.createChannel("first", null);
        client.createChannel("second", null);
        // One channel is released by hand before the client, so client.release has only "second"
        // left to free.
        released.release();
        client.release();
        List<String> log = log();
        // The last three log lines should be the manual channel release, the client's release of
        // the remaining channel, and the client release.
        List<String> releases = log.subList(log.size() - 3, log.size());
        assertTrue(releases.get(0).startsWith("channelRelease "));
        assertTrue(releases.get(1).startsWith("channelRelease "));
        // Checks that no zero handle reaches channelRelease.
        assertFalse(releases.contains("channelRelease 0"));
        // The client itself is released last, after its channels.
        assertEquals("release", releases.get(2));
    }

    @Test
    public void logSettingsReachTheEngineInTheNewLogFile() throws Exception {
        File moved = new File(context.getFilesDir(), "moved.log");
        client.setLogFile(moved.getPath());
        client.setLogFilter(3);
        client.setLogFileSize(1024);
        client.setParameters("{\"Cmd\":\"Test\"}");
        // All four calls are logged in the new file, including the call that moved the log.
        assertEquals(asList("nativeSetLogFile " + moved.getPath(), "nativeSetLogFilter 3", "nativeSetLogFileSize 1024",
                "nativeSetParameters {\"Cmd\":\"Test\"}"), log(moved));
        // The log filter call was written only to the moved file, not to the default log.
        assertFalse(log().toString().contains("nativeSetLogFilter"));
    }
}
