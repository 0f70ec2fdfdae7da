/*
 * Runs the start-up and account flow on Parse: loading the remote config, refreshing the current
 * user, logging in, sampling top users, checking usernames, signing up and resetting passwords.
 * Each public method starts a background Parse call and reports through an APICallback, mostly
 * passing DBAPIBase.errMsg when checkError flags the exception and the empty string on success.
 * Sign-up is a chain: signUpInBackground, then the setupInitialShares cloud function, then
 * setupUser. The callback fires at the first failure or after setupUser finishes. Successful login
 * and user refresh store the user with DBUser.setCurUser, where the other API classes read it.
 */
package com.evdedor.android.webapis;

import com.evdedor.android.helpers.defaults.DBConfig;
import com.evdedor.android.helpers.defaults.DBLocationDefs;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.biz.DBBizCat;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ConfigCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBIntroAPI extends DBAPIBase {
    /**
     * On success the fetched ParseConfig goes to DBConfig.setConfig before the callback runs, so
     * code started from the callback already sees the new config.
     */
    public static void loadConfig(final APICallback callback) {
        ParseConfig.getInBackground(new ConfigCallback() {
            public void done(ParseConfig config, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    DBConfig.setConfig(config);
                    callback.onCompleted("");
                }
            }
        });

    }

    /**
     * Re-fetches the logged-in ParseUser and replaces the cached DBUser.
     * ParseUser.getCurrentUser() must be non-null, because fetchInBackground is called on it
     * directly. A null callback is allowed and is skipped on every path.
     */
    public static void loadCurUser(final APICallback callback) {
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    if (callback != null) {
                        callback.onCompleted(DBAPIBase.errMsg);
                    }
                } else {
                    DBUser.setCurUser(DBUser.newUser(object));
                    // Business users also need the category list. It is loaded only while
                    // DBBizCat.allCats is empty, and the caller's callback waits for that load.
                    // The loaded list replaces allCats even when the load reported an error, and
                    // that load's message is passed on.
                    if (DBUser.getCurUser().isBiz && DBBizCat.allCats.isEmpty()) {
                        DBBizAPI.getBizCats(new APICallback<DBBizCat>() {
                            @Override
                            public void onCompleted(List<DBBizCat> models, String errMsg) {
                                DBBizCat.allCats = models;
                                if (callback != null) {
                                    callback.onCompleted(errMsg);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            // This passes the inherited DBAPIBase.errMsg as checkError left it,
                            // not a literal empty string.
                            callback.onCompleted(errMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * On success the logged-in user becomes the current DBUser before the callback runs, so the
     * callback can already use DBUser.getCurUser().
     */
    public static void loginWith(String email, String password, final APICallback callback) {
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    DBUser.setCurUser(DBUser.newUser(parseUser));
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * Asks getTopUsersRandom for a sample of 25 users; the size is sent as the string "25". A null
     * or empty reply gives an empty list with the empty message, not an error.
     */
    public static void loadTopUsersRandom(final APICallback<DBUser> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sampleSize", "25");
        ParseCloud.callFunctionInBackground("getTopUsersRandom", params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> objects, ParseException e) {
                List<DBUser> users = new ArrayList<DBUser>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(users, DBAPIBase.errMsg);
                } else {
                    if (objects == null || objects.isEmpty()) {
                        callback.onCompleted(users, "");
                    } else {
                        for (ParseObject object : objects) {
                            users.add(DBUser.newUser(object));
                        }
                        callback.onCompleted(users, "");
                    }
                }
            }
        });
    }

    /**
     * The cloud function returns true when the name is taken; the callback then gets "Username
     * already exist". The empty string means the name is free.
     */
    public static void checkUsername(String username, final APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        ParseCloud.callFunctionInBackground("checkUsername", params, new FunctionCallback<Boolean>() {
            public void done(Boolean obj, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    if (obj)        callback.onCompleted("Username already exist");
                    else            callback.onCompleted("");
                }
            }
        });
    }

    public static void signUpWith(String email, String username, String password, final APICallback callback) {
        // A retry after setupInitialShares or setupUser failed goes on with the account that is
        // already signed up and logged in.
        if (ParseUser.getCurrentUser() != null && username.equals(ParseUser.getCurrentUser().getUsername())) {
            setupInitialShares(callback);
            return;
        }
        // The index from DBUtils.getRandInt(0, 9) selects the location name, latitude and
        // longitude from three aligned arrays, so each array must be long enough for any index it
        // returns.
        int locationIndex = DBUtils.getRandInt(0, 9);
        String location_s = DBLocationDefs.defLocations[locationIndex];
        double latitude = DBLocationDefs.defLatitudes[locationIndex];
        double longitude = DBLocationDefs.defLongitudes[locationIndex];

        // Every new account starts with all four notification flags on and influence at 10.
        ParseUser user = new ParseUser();
        user.setEmail(email);
        user.setUsername(username);
        user.setPassword(password);
        user.put("location", location_s);
        user.put("location_geo", new ParseGeoPoint(latitude, longitude));
        user.put("notifyFollow", true);
        user.put("notifyComment", true);
        user.put("notifyFeatured", true);
        user.put("notifyMessage", true);
        user.put("influence", 10);

        // Only a successful sign-up moves on to setupInitialShares; a failure ends the chain with
        // DBAPIBase.errMsg.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    setupInitialShares(callback);
                }
            }
        });
    }

    /**
     * Second step of sign-up, and the first step of a retry for an account already signed up; it
     * goes on to setupUser only on success.
     */
    private static void setupInitialShares(final APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("setupInitialShares", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    setupUser(callback);
                }
            }
        });
    }

    /**
     * Last step of the chain, so its outcome is the one the sign-up caller finally sees.
     */
    private static void setupUser(final APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("", "");
        ParseCloud.callFunctionInBackground("setupUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * Asks Parse to email reset instructions to the address; a failure comes back as
     * DBAPIBase.errMsg.
     */
    public static void resetPassword(String email, final APICallback callback) {
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    // An email was successfully sent with reset instructions.
                    callback.onCompleted("");
                }
            }
        });
    }

}
