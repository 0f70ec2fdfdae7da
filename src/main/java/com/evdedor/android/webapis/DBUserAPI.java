/*
 * Loads and changes user records through Parse: one user by id or username, notification settings,
 * follower and following lists, search, and the users who passed a duby, plus account deletion,
 * password reset and follow toggles. Each method runs a background fetch, query or cloud function
 * and reports through APICallback, using checkError from the base class and an empty message on
 * success. List loaders that receive both users and followingIds set each DBUser's isFollowing
 * from that id list.
 */
package com.evdedor.android.webapis;

import com.evdedor.android.models.normal.DBUser;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBUserAPI extends DBAPIBase {
    /**
     * Creates a ParseUser holding only the object id and fetches its fields; on error the callback
     * gets an empty DBUser with errMsg rather than null.
     */
    public static void loadUserWithId(String id, final APICallback<DBUser> callback) {
        ParseUser puser = new ParseUser();
        puser.setObjectId(id);
        puser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new DBUser(), errMsg);
                } else {

                    callback.onCompleted(new DBUser(object), "");
                }
            }
        });
    }

    public static void loadUserWithUsername(String username, final APICallback<DBUser> callback) {
        // Queries _User by exact username and uses the first match; no match yields an empty
        // DBUser with an empty message, which callers must tell apart from a found user.
        ParseQuery query = ParseQuery.getQuery("_User");
        query.whereEqualTo("username", username);
        query.findInBackground(new FindCallback<ParseObject>() {
                                   @Override
                                   public void done(List<ParseObject> objects, ParseException e) {
                                       if (checkError(e)) {
                                           e.printStackTrace();
                                           callback.onCompleted(new DBUser(), errMsg);
                                       } else {
                                           if (objects.isEmpty()) {
                                               callback.onCompleted(new DBUser(), "");
                                           } else {
                                               callback.onCompleted(new DBUser(objects.get(0)), "");
                                           }
                                       }
                                   }
                               }
        );
    }

    /**
     * The first row of the checkNotify result becomes the DBUser passed on; other rows are
     * ignored.
     */
    public static void loadNotificationsSetting(String userId, APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        ParseCloud.callFunctionInBackground("checkNotify", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new DBUser(), errMsg);
                } else {
                    callback.onCompleted(new DBUser(results.get(0)), "");
                }
            }
        });
    }

    /**
     * Sends the username to admin_DeleteUser; the result is not read, so success is just the
     * absence of an error.
     */
    public static void deleteAccount(String username, APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        ParseCloud.callFunctionInBackground("admin_DeleteUser", params, new FunctionCallback<Object>() {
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
     * Sends the username and new password to resetPass; only success or errMsg comes back.
     */
    public static void resetPassword(String username, String password, APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        ParseCloud.callFunctionInBackground("resetPass", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * isFollowers picks getFollowers2 or getFollowings2. Pages hold up to 100 users, so skip
     * should advance by 100 per page, giving 0, 100, 200.
     */
    public static void loadFollowUsers(String userId, boolean isFollowers, final int skip, final APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("limit", 100);
        params.put("skip", skip);
        String func = isFollowers ? "getFollowers2" : "getFollowings2";
        ParseCloud.callFunctionInBackground(func, params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new ArrayList<>(), errMsg);
                } else {
                    List<String> followingIds = (List<String>) results.get("followingIds");
                    List<ParseUser> users = (List<ParseUser>) results.get("users");
                    List<DBUser> actResults = new ArrayList<>();
                    for (ParseUser puser : users) {
                        DBUser user1 = new DBUser(puser);
                        // For both followers and followings, isFollowing is true only for ids in
                        // followingIds. For example, users A and B with followingIds [B] give
                        // A false and B true.
                        user1.isFollowing = followingIds.contains(user1.id);
                        actResults.add(user1);
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    /**
     * Calls getFollowings2 with no skip and with limit as the string "1000", unlike the integer
     * 100 used in loadFollowUsers.
     */
    public static void loadFollowings(String userId, final APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("limit", "1000");
        ParseCloud.callFunctionInBackground("getFollowings2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new ArrayList<>(), errMsg);
                } else {
                    // The result is typed Object here and cast to a HashMap with the same users
                    // and followingIds keys that loadFollowUsers reads.
                    HashMap resultMap = (HashMap) results;
                    List<String> followingIds = (List<String>) resultMap.get("followingIds");
                    List<ParseUser> users = (List<ParseUser>) resultMap.get("users");

                    List<DBUser> actResults = new ArrayList<>();
                    for (ParseUser puser : users) {
                        DBUser user1 = new DBUser(puser);
                        // As in loadFollowUsers, isFollowing comes from followingIds.
                        user1.isFollowing = followingIds.contains(user1.id);
                        actResults.add(user1);
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    /**
     * Calls getFollowers2 with limit "1" and passes on only its followingIds list; the users entry
     * is not read.
     */
    public static void loadFollowingIds(String userId, final APICallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("limit", "1");
        ParseCloud.callFunctionInBackground("getFollowers2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new ArrayList<>(), errMsg);
                } else {
                    HashMap resultMap = (HashMap) results;
                    List<String> followingIds = (List<String>) resultMap.get("followingIds");
                    callback.onCompleted(followingIds, "");
                }
            }
        });
    }

    /**
     * Same function and key pairing as doFollow in DBProfileAPI: true calls follow with
     * toFollowId, false calls unfollow with followingId; users is sent as one value.
     */
    public static void followUser(boolean regFollow, String users, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        String func = regFollow ? "follow" : "unfollow";
        String paramKey = regFollow ? "toFollowId" : "followingId";
        params.put(paramKey, users);

        ParseCloud.callFunctionInBackground(func, params, new FunctionCallback<Object>() {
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
     * keyword goes as queryText; results are built with DBUser.newUser, as in getUserProfile,
     * rather than the DBUser constructor used by the follow lists.
     */
    public static void searchUsers(String keyword, final APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("queryText", keyword);
        ParseCloud.callFunctionInBackground("searchUsers", params, new FunctionCallback<List<ParseUser>>() {
            @Override
            public void done(List<ParseUser> results, ParseException e) {
                List<DBUser> actResults = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(actResults, errMsg);
                } else {
                    for (ParseUser puser : results) {
                        actResults.add(DBUser.newUser(puser));
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }

    /**
     * Pages through the users returned for dubyId with caller-chosen skip and limit, setting
     * isFollowing from followingIds the same way loadFollowUsers does.
     */
    public static void getPassers(String dubyId, final int skip, final int limit, final APICallback<DBUser> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        params.put("limit", limit);
        params.put("skip", skip);
        ParseCloud.callFunctionInBackground("getPassers", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new ArrayList<>(), errMsg);
                } else {
                    List<String> followingIds = (List<String>) results.get("followingIds");
                    List<ParseUser> users = (List<ParseUser>) results.get("users");
                    List<DBUser> actResults = new ArrayList<>();
                    for (ParseUser puser : users) {
                        DBUser user1 = new DBUser(puser);
                        user1.isFollowing = followingIds.contains(user1.id);
                        actResults.add(user1);
                    }
                    callback.onCompleted(actResults, "");
                }
            }
        });
    }
}
