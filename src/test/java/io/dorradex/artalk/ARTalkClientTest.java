package io.dorradex.artalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ARTalkClientTest {
    @Test
    public void loginSucceedsOnTheMainLooper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ARTalkClient client = ARTalkClient.createInstance(context, "app", null);
        int[] successes = {0};
        client.login("token", "alice", null, new ResultCallback<Void>() {
            public void onSuccess(Void v) { successes[0]++; }
            public void onFailure(int errCode) { successes[0] = -1; }
        });
        assertEquals(0, successes[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes[0]);
    }
}
