/*
 * Base for the SDK tests, run under Robolectric. Before each test it creates an application
 * context and a client, with one Recorder as the client listener. The helpers drain the main
 * looper, run a callback on a separate thread as the engine would, and read the engine's log file.
 * Tests call the client, simulate engine events with fromEngineThread, call idle(), and then
 * compare the recorder's events and the log lines.
 */
package io.dorradex.artalk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK as an app does: a client from ARTalkClient.createInstance over the engine's
 * stand-in, whose log file tells what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
    /**
     * Tests compare onFailure lines against this value.
     */
    protected static final int REFUSED = -1;       // the stand-in engine's error code

    /**
     * JUnit creates a new test object for each test method, so every test starts with an empty
     * recorder.
     */
    protected final Recorder recorder = new Recorder();
    protected Context context;
    protected ARTalkClient client;

    @Before
    public void createClient() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The recorder is the client listener from the start, so connection and network events
        // also land in its event list.
        client = ARTalkClient.createInstance(context, "app", recorder);
    }

    /** Runs what the SDK posted to the main looper. */
    protected static void idle() {
        // Runs every task queued on the main looper so far; until then posted results stay
        // pending, which lets tests assert that nothing arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the SDK from another thread, as the native engine's threads do. */
    protected static void fromEngineThread(Runnable event) throws InterruptedException {
        Thread thread = new Thread(event);
        thread.start();
        // join() makes the callback finish, and anything it posted is already queued before the
        // test calls idle().
        thread.join();
    }

    protected List<String> log(File file) throws Exception {
        // Reads the whole file again on each call, so the result includes every line written so
        // far.
        return Files.readAllLines(file.toPath());
    }

    /** The engine's lines since the client was created. */
    protected List<String> log() throws Exception {
        // The engine's default log file in the app's files directory.
        return log(new File(context.getFilesDir(), "ar_rtk_sdk.log"));
    }

    /** Every event and callback result, one line each, in the order that they arrived. */
    protected static class Recorder implements ARTalkClientListener, ARTalkChannelListener, ResultCallback<Void> {
        final List<String> events = new ArrayList<>();

        /**
         * Joins the parts with single spaces, so add("onFailure", -1) gives "onFailure -1". The
         * first part gets no leading space because the builder is still empty.
         */
        private void add(Object... parts) {
            StringBuilder line = new StringBuilder();
            for (Object part : parts) {
                line.append(line.length() == 0 ? "" : " ").append(part);
            }
            events.add(line.toString());
        }

        public void onSuccess(Void v) { add("onSuccess"); }
        public void onFailure(int errCode) { add("onFailure", errCode); }
        public void onRenewTokenResult(String newToken, int errId) { add("onRenewTokenResult", newToken, errId); }
        public void onTokenWillExpire() { add("onTokenWillExpire"); }
        public void onTokenExpired() { add("onTokenExpired"); }
        public void onConnectionStateChanged(int state, int reason) { add("onConnectionStateChanged", state, reason); }
        public void onNetworkStatus(int txQuality, int rxQuality) { add("onNetworkStatus", txQuality, rxQuality); }
        public void onTalkRecordAudioData(String channelId, byte[] data, int samples, int sampleRate, int channels) {
            // The data array is added as Arrays.toString text so tests can compare byte contents
            // as a string.
            add("onTalkRecordAudioData", channelId, Arrays.toString(data), samples, sampleRate, channels);
        }
        public void onTalkLocalSpeakerAudioData(String channelId, byte[] data, int samples, int sampleRate, int channels) {
            add("onTalkLocalSpeakerAudioData", channelId, Arrays.toString(data), samples, sampleRate, channels);
        }
        public void onTalkRecordFile(String channelId, String filePath) { add("onTalkRecordFile", channelId, filePath); }
        public void onPushToTalkResult(int errId) { add("onPushToTalkResult", errId); }
        public void onPushToTalkEnded(int id) { add("onPushToTalkEnded", id); }
        public void onUserIsTalkOn(String userId, String userData, int talker) { add("onUserIsTalkOn", userId, userData, talker); }
        public void onUserIsTalkOff(String userId, String userData) { add("onUserIsTalkOff", userId, userData); }
        public void onUserStreamOn(String userId, String userData) { add("onUserStreamOn", userId, userData); }
        public void onUserStreamOff(String userId, String userData) { add("onUserStreamOff", userId, userData); }
    }
}
