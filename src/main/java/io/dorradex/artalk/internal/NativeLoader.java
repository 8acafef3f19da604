package io.dorradex.artalk.internal;

/**
 * Loads the native engine library once per process.
 */
public class NativeLoader {
    /**
     * Guarded by the class lock. A failed load leaves it false, so a later call tries again.
     */
    private static boolean loaded = false;

    /**
     * Returns whether the engine library is loaded; a library that can't be loaded gives false.
     */
    public static synchronized boolean initNativeLibs() {
        if (!loaded) {
            try {
                System.loadLibrary("artalk");
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
