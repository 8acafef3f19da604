package org.talk;

import android.content.Context;

/**
 * Stand-in for the native engine's Java side: keeps the application context for native code.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
