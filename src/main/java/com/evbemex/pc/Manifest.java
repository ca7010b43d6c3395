/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.evbemex.pc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evbemex.pc.permission.JPUSH_MESSAGE";
    }
}
