/*
 * Wraps Parse calls for a user's profile and social actions: loading a profile bundle, stats,
 * follow, favorite and block state, session and favorite lists, and saving profile edits and
 * avatars. Each public method builds a parameter map or query and runs it in the background
 * through ParseCloud, ParseQuery or a save. It then turns the returned Parse objects into model
 * types before calling the APICallback. Failure is decided by checkError from the base class, and
 * every success path reports an empty message. The shared state touched is the current ParseUser
 * and the cached DBUser from DBUser.getCurUser, which uploadAvatar and updateUser refresh after a
 * save.
 */
package com.evdedor.android.webapis;

import android.graphics.Bitmap;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.models.normal.DBUserStat;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static and report through callbacks that run after the method has returned, so
 * callers must not read results right after the call.
 */
public class DBProfileAPI extends DBAPIBase {
    //region Public Methods.
    public static void getUserProfile(String userId, final APICallback<Object> callback) {
        // Calls the getProfile cloud function and delivers one mixed list that callers read by
        // position: 0 the DBUser, 1 locations, 2 live-menu stories, 3 daily tips, 4 the follow
        // flag, 5 the favorite flag.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        ParseCloud.callFunctionInBackground("getProfile", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException e) {
                List<Object> actResults = new ArrayList<>();
                // On failure the message comes from the exception's localized text rather than
                // errMsg, and the list passed on is empty.
                if (checkError(e)) {
                    callback.onCompleted(actResults, e.getLocalizedMessage());
                } else {
                    // For User data.
                    ParseUser puser = (ParseUser) results.get("user");
                    DBUser user = DBUser.newUser(puser);
                    boolean isFollowing = (Boolean) results.get("follow");
                    boolean isFavUser = (boolean) results.get("fav");

                    // For Biz Loc data.
                    List<DBBizLoc> locations = new ArrayList<>();

                    // For my MUSES.
                    List<DBStory> muses = new ArrayList<>();

                    // For my Daily Tips.
                    List<DBBizTip> dailyTips = new ArrayList<>();

                    // Only business accounts get locations, stories and tips filled; for other
                    // users the three lists stay empty but still take their slots, so positions 4
                    // and 5 never shift.
                    if (user.isBiz) {
                        //====== Locations ======
                        final ArrayList<ParseObject> myBizLocs = (ArrayList<ParseObject>) results.get("locs");
                        for (ParseObject poObj : myBizLocs) {
                            locations.add(new DBBizLoc(poObj, false));
                        }

                        //===== MUSES =====
                        final ArrayList<ParseObject> myMuses = (ArrayList<ParseObject>) results.get("live-menu");
                        for (ParseObject pObj : myMuses) {
                            muses.add(new DBStory(pObj));
                        }

                        //===== Daily Tips =====
                        final ArrayList<ParseObject> tips = (ArrayList<ParseObject>) results.get("tips");
                        for (ParseObject pObj : tips) {
                            dailyTips.add(new DBBizTip(pObj));
                        }
                    }
                    // The order of these adds is the contract with callers reading by index;
                    // inserting or moving an entry here shifts every later position.
                    actResults.add(user);
                    actResults.add(locations);
                    actResults.add(muses);
                    actResults.add(dailyTips);
                    actResults.add(isFollowing);
                    actResults.add(isFavUser);

                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    public static void loadUserStats(String userId, final APICallback<DBUserStat> callback) {
        // Matches UserStats rows whose user column equals the id string, sorted newest first and
        // capped at 500, so only the latest 500 rows are ever returned.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserStats");
        query.whereEqualTo("user", userId);
        query.orderByDescending("createdAt");
        query.setLimit(500);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                List<DBUserStat> rv = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(rv, errMsg);
                } else if (posts == null || posts.isEmpty()) {
                    callback.onCompleted(rv, "");
                } else {
                    for (ParseObject po : posts) {
                        rv.add(new DBUserStat(po));
                    }
                    callback.onCompleted(rv, "");
                }
            }
        });
    }

    /**
     * True calls amFollowing with userId as followingId; false calls amFollowed with it as
     * followerId. On error the callback gets false plus errMsg, so callers must check the message
     * to tell a failure from a plain no.
     */
    public static void loadFollowStatus(final boolean followers_or_following, String userId, final APICallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        String funcName;
        if (followers_or_following) {
            params.put("followingId", userId);
            funcName = "amFollowing";
        } else {
            params.put("followerId", userId);
            funcName = "amFollowed";
        }

        ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(false, errMsg);
                } else {
                    callback.onCompleted((Boolean) results, "");
                }
            }
        });
    }

    /**
     * True sends userId as toFollowId to follow, false sends it as followingId to unfollow; the
     * same pairing is used by followUser in DBUserAPI.
     */
    public static void doFollow(final boolean followThisUser, String userId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        String funcName;
        if (followThisUser) {
            params.put("toFollowId", userId);
            funcName = "follow";
        } else {
            params.put("followingId", userId);
            funcName = "unfollow";
        }

        ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * followThisUser true calls addFav with addFavId, false calls remFav with remFavId; both also
     * send the acting user's id.
     */
    public static void doFavorite(final boolean followThisUser, String userId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        String funcName;
        if (followThisUser) {
            params.put("addFavId", userId);
            funcName = "addFav";
        } else {
            params.put("remFavId", userId);
            funcName = "remFav";
        }
        // The acting user's id is read from the cached DBUser, so a current user must be set
        // before this call.
        params.put("userId", DBUser.getCurUser().id);

        ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * As in loadFollowStatus, the cloud result is cast to Boolean and an error yields false with
     * errMsg.
     */
    public static void loadBlockStatus(String userId, final APICallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);

        ParseCloud.callFunctionInBackground("isBlocked", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(false, errMsg);
                } else {
                    callback.onCompleted((Boolean) results, "");
                }
            }
        });
    }

    public static void doBlock(final boolean blockUser, String userId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // blockUser only chooses the function name; block and unblock both receive the same userId
        // key.
        String function = blockUser ? "block" : "unblock";
        ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * The cloud result is not read; only success or errMsg reaches the callback.
     */
    public static void doReport(String userId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        ParseCloud.callFunctionInBackground("reportUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    public static void getMySesh(String userId, final APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // userCount is sent as the string "100" here, while getMySeshAndFavs sends the integer
        // 100.
        params.put("userCount", "100");

        ParseCloud.callFunctionInBackground("mysesh", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> posts, ParseException e) {
                List<DBUser> rv = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(rv, errMsg); // set error message...
                } else if (posts == null || posts.isEmpty()) {
                    callback.onCompleted(rv, "");
                } else {
                    for (ParseObject pObj : posts) {
                        rv.add(new DBUser(pObj));
                    }
                    callback.onCompleted(rv, "");
                }
            }
        });
    }

    public static void getMySeshAndFavs(String userId, final APICallback<Object> callback) {
        // Delivers a two-entry list read by position: 0 the mySesh users, 1 the myFavs users, both
        // built with the DBUser constructor.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("userCount", 100);

        ParseCloud.callFunctionInBackground("myFavSesh", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException e) {
                List<Object> actResults = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(actResults, e.getLocalizedMessage());
                } else {
                    List<DBUser> mySesh = new ArrayList<>();
                    List<DBUser> myFavs = new ArrayList<>();

                    ArrayList<ParseObject> seshes = (ArrayList<ParseObject>) results.get("mySesh");
                    for (ParseObject poObj : seshes) {
                        mySesh.add(new DBUser(poObj));
                    }
                    // The seshes variable is reused for the second list; the first list has
                    // already been copied into mySesh by then.
                    seshes = (ArrayList<ParseObject>) results.get("myFavs");
                    for (ParseObject poObj : seshes) {
                        myFavs.add(new DBUser(poObj));
                    }

                    actResults.add(mySesh);
                    actResults.add(myFavs);

                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    /*Get favorite users*/
    public static void getFavUsers(String skippedIds, int skip, int limit, final APICallback<DBUser> callback) {
        // skippedIds goes as reqId, and skip and limit page through the result; the acting user id
        // comes from the cached DBUser, which must be set.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        params.put("reqId", skippedIds);
        params.put("skip", skip);
        params.put("limit", limit);
        ParseCloud.callFunctionInBackground("getFav", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                List<DBUser> actResults = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(actResults, e.getLocalizedMessage());
                } else {
                    for (ParseObject poFav : results) {
                        actResults.add(new DBUser(poFav));
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    /*Get favorite dubys*/
    public static void getFavDubys(final APICallback<DBDuby> callback) {
        // Keyed by the cached current user's id like getFavUsers; each returned object becomes a
        // DBDuby.
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        ParseCloud.callFunctionInBackground("getFavDubys", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                List<DBDuby> actResults = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(actResults, e.getLocalizedMessage());
                } else {
                    for (ParseObject poFav : results) {
                        actResults.add(new DBDuby(poFav));
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    public static void uploadAvatar(Bitmap image, final APICallback callback) {
        // With no signed-in Parse user the call ends at once, reporting an empty message and
        // uploading nothing.
        final ParseUser pUser = ParseUser.getCurrentUser();
        if (pUser == null) {
            callback.onCompleted("");
            return;
        }

        // A null byte array from the helper rejects the image with a fixed message before any
        // network call is made.
        byte[] bytes = DBBitmapHelper.getBytesForUpload(image, 50, false);
        if (bytes == null) {
            callback.onCompleted("This image is not valid for uploading.");
            return;
        }
        final ParseFile pFile = new ParseFile("user_image.jpg", bytes);
        // The user is saved only after the file save callback fires. A file save error is reported
        // to the caller and the user is not saved.
        pFile.saveInBackground((SaveCallback) e -> {
            if (checkError(e)) {
                callback.onCompleted(errMsg);
                return;
            }
            // profilePicture is the same key that DBParse.getFileUrl reads back below to build the
            // cached avatar URL.
            pUser.put("profilePicture", pFile);
            pUser.saveInBackground((SaveCallback) e1 -> {
                if (checkError(e1)) {
                    callback.onCompleted(errMsg);
                } else {
                    // The cached DBUser is updated in place only when one exists; the URL is read
                    // from the saved ParseUser.
                    if(DBUser.getCurUser() != null)
                    DBUser.getCurUser().avatarUrl = DBParse.getFileUrl(pUser, "profilePicture");
                    callback.onCompleted("");
                }
            });
        });
    }

    public static void updateUser(final Bitmap bmp, final String email, final String username, final String biography, final String firstName, final String lastName, final String gender, final boolean pmEnabled, final boolean dubyTrackDisabled, final APICallback callback) {
        // Writes fields on the current ParseUser, which must be signed in, saves it, then rebuilds
        // the cached DBUser from it. When a bitmap is given, the same callback is handed to
        // uploadAvatar, so it fires once, after the avatar step.
        final ParseUser curUser = ParseUser.getCurrentUser();
        curUser.setEmail(email);
        curUser.setUsername(username);
        curUser.put("biography", biography);
        curUser.put("firstName", firstName);
        curUser.put("lastName", lastName);
        // Stored inverted: pmEnabled true writes pmDisabled false.
        curUser.put("pmDisabled", !pmEnabled);
        curUser.put("dubyTrackDisabled", dubyTrackDisabled);

        // A null gender leaves isMale untouched; otherwise only a case-insensitive "Male" gives
        // true, so "male" stores true and "Female" stores false.
        if (gender != null) {
            curUser.put("isMale", gender.equalsIgnoreCase("Male"));
        }

        curUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    // The cache is rebuilt before the avatar upload so that uploadAvatar's
                    // avatarUrl change lands on the fresh DBUser.
                    DBUser.setCurUser(DBUser.newUser(curUser));
                    if (bmp != null)
                        uploadAvatar(bmp, callback);
                    else
                        callback.onCompleted("");
                }
            }
        });
    }

    public static void updateUserProfile(String mObjectId, String username, String company, Bitmap profileImage, Bitmap bizLogo, Boolean flagBizLogo, String biography, String email, String category, String website, final APICallback callback) {
        // Builds an unfetched _User reference from mObjectId and writes only the fields listed
        // below before a single save.
        ParseObject user = ParseObject.createWithoutData("_User", mObjectId);
        // Both images are checked before the save, so an image that yields no bytes ends the call
        // with the fixed message and no update is sent.
        if (profileImage != null) {
            byte[] bytes = DBBitmapHelper.getBytesForUpload(profileImage, 50, false);
            if (bytes == null) {
                callback.onCompleted("This image is not valid for uploading.");
                return;
            }
            // Create ParseFile and save
            ParseFile file = new ParseFile("user_image.jpg", bytes);
            user.put("profilePicture", file);
        }
        // Create ParseFile and save
        if (bizLogo != null) {
            // The logo goes through the helper with different arguments from the profile picture
            // and is stored under a png file name.
            byte[] bytes = DBBitmapHelper.getBytesForUpload(bizLogo, 0, true);
            if (bytes == null) {
                callback.onCompleted("This image is not valid for uploading.");
                return;
            }
            ParseFile file = new ParseFile("biz_logo.png", bytes);
            user.put("logo", file);
        }

        user.put("username", username);
        user.put("email", email);
        user.put("company", company);
        user.put("flag_bizLogo", flagBizLogo);
        user.put("biography", biography);
        user.put("category", category);
        user.put("website", website);

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Both outcomes end in callback.onCompleted(errMsg); the text passed is whatever
                // errMsg holds after checkError.
                checkError(e);
                callback.onCompleted(errMsg);
            }
        });
    }
    //endregion
}
