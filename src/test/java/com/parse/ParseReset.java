package com.parse;

/** Lets each test's new App initialise Parse again (Parse keeps its set-up in statics). */
public final class ParseReset {

    private ParseReset() {}

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
