package io.dorradex.artalk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.dorradex.artalk";
    public static final String BUILD_TYPE = "release";
}
