package com.evbemex.pc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
