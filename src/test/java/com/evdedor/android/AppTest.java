package com.evdedor.android;

import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's Robolectric tests: each test starts a new App, as a new process would, so Parse
 * is set up anew and the app's kept user and lists are forgotten (statics outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetAppState() {
        ParseReset.reset();
        DBUser.setCurUser(null);
        DBDataKeeper.topUsers.clear();
        DBDataKeeper.followingIds.clear();
        DBDataKeeper.isDubyCreated = false;
    }
}
