package com.telmevio.purple_pulsar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
