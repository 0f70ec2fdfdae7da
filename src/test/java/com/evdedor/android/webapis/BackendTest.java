package com.evdedor.android.webapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdedor.android.AppDriver;
import com.evdedor.android.AppTest;
import com.evdedor.android.helpers.defaults.DBLocationDefs;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.Arrays;

public class BackendTest extends AppTest {

    /** Sign-up, log-out, log-in and a cloud call, end to end through the app's API classes and the backend stand-in. */
    @Test
    public void signUpLogInAndCheckUsername() {
        String name = AppDriver.signUp();
        DBUser user = DBUser.getCurUser();
        assertEquals(name, user.username);
        assertEquals(10, user.influence);
        assertTrue(Arrays.asList(DBLocationDefs.defLocations).contains(user.location));

        ParseUser.logOut();
        AppDriver.Done loggedIn = new AppDriver.Done();
        DBIntroAPI.loginWith(name, "secret1", loggedIn);
        loggedIn.await("log-in");
        assertEquals(name, ParseUser.getCurrentUser().getUsername());

        String[] taken = new String[2];
        DBIntroAPI.checkUsername(name, new APICallback() {
            @Override public void onCompleted(String error) { taken[0] = error; }
        });
        DBIntroAPI.checkUsername(name + "x", new APICallback() {
            @Override public void onCompleted(String error) { taken[1] = error; }
        });
        AppDriver.waitUntil("checkUsername", () -> taken[0] != null && taken[1] != null);
        assertEquals("Username already exist", taken[0]);
        assertEquals("", taken[1]);
    }

    /** A wrong password is refused by the server, and the app reports its message. */
    @Test
    public void logInWithAWrongPasswordFails() {
        String name = AppDriver.signUp();
        ParseUser.logOut();
        String[] error = new String[1];
        DBIntroAPI.loginWith(name, "wrong", new APICallback() {
            @Override public void onCompleted(String e) { error[0] = e; }
        });
        AppDriver.waitUntil("log-in", () -> error[0] != null);
        assertTrue(error[0], error[0].toLowerCase().contains("invalid"));
    }
}
