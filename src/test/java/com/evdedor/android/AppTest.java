package com.evdedor.android;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's Robolectric tests: each test starts a new App, so Parse is set up anew each time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetParse() {
        ParseReset.reset();
    }
}
