package com.evdedor.android;

import androidx.core.content.FileProvider;

import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the app's Robolectric tests: each test starts a new App, as a new process would. So the
 * requests still on their way finish first (their callbacks would otherwise run in the next test),
 * Parse is set up anew, and the statics that outlive a test are forgotten: the kept user and lists,
 * and FileProvider's cache of the last App's folders.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetAppState() throws ReflectiveOperationException {
        AppDriver.settle();
        ParseReset.reset();
        DBUser.setCurUser(null);
        DBDataKeeper.topUsers.clear();
        DBDataKeeper.followingIds.clear();
        DBDataKeeper.isDubyCreated = false;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
