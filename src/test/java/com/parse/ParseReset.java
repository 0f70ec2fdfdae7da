package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

/** Lets each test's new App initialise Parse again (Parse keeps its set-up in statics). */
public final class ParseReset {

    private ParseReset() {}

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }

    /** True while no Parse request is running or waiting. */
    public static boolean idle() {
        ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
        return network.getActiveCount() == 0 && network.getQueue().isEmpty();
    }
}
