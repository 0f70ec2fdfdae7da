package com.evdedor.android.helpers.others;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.models.others.Duby;
import com.evdedor.android.ui.adapters.others.DDubyCommentAdapter;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Duby helper class for database access
 */
public class DubyRequest extends AbstractDubyRequest {
    /**
     * Check if user is logged in
     * @param context activity within which function is called.
     * @return true if user is logged in, false otherwise
     */
    public static boolean isUserLoggedIn(final Context context) {
        // This checks only the locally cached user and makes no network request; context is not
        // used.
        return !(ParseUser.getCurrentUser() == null);
    }

    /**
     * Get initial dubies from ids.
     * @param context activity within which the function is called.
     * @param isNewUser if the user is a new user.
     * @param callback callback function called upon completion.
     */
    public static void getInitialDubies(
            final Context context, final boolean isNewUser, final int page, final JSONCallBack callback
    ) {
        // For a new user, two cloud calls start together. The feed is loaded only after
        // setupInitialShares succeeds; on its failure the callback gets the converted code and an
        // empty JSONObject. setupUser runs on its own and is only logged. currentUser must be
        // non-null on this path.
        if (isNewUser) {
            Logger.write("Is first time");
            Logger.write("setupInitialShares");
            HashMap<String, Object> params = new HashMap<>();
            ParseUser currentUser = ParseUser.getCurrentUser();
            params.put("page", page);
            final JSONArray result = new JSONArray();
            ParseCloud.callFunctionInBackground("setupInitialShares", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e != null) {
                        Logger.write(e);
                        ParseExceptionToHTTPResponse convertedException =
                                new ParseExceptionToHTTPResponse(e, context);
                        callback.run(convertedException.responseCode, new JSONObject());
                    } else {
                        getSharedWithMe(context, isNewUser, page, callback);
                    }
                }
            });


            Logger.write("setupUser");
            params = new HashMap<>();
            params.put("user", currentUser.getObjectId());
            params.put("page", page);
            ParseCloud.callFunctionInBackground("setupUser", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    if (e != null) {
                        Logger.write(e);
                    }
                }
            });
        } else {
            getSharedWithMe(context, isNewUser, page, callback);
        }
    }

    /**
     * Get dubies not passed by a user
     * @param context activity within which the function is called.
     * @param isNewUser whether the user is a new user.
     * @param page page to load
     * @param callback  callback function called upon completion.
     */
    public static void getSharedWithMe(
            final Context context, final boolean isNewUser, final int page, final JSONCallBack callback
    ) {
        Logger.write("getSharedWithMe2");
        HashMap<String, Object> params = new HashMap<>();
        // With no logged-in user, the callback gets 200 and an empty JSONObject that has no
        // "result" key.
        if (ParseUser.getCurrentUser() == null) {
            callback.run(200, new JSONObject());
            return;
        }

        // skip is page times 25. For example, page 2 skips 50 and returns items 50 to 74.
        params.put("skip", page * 25);
        params.put("limit", 25);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("getSharedWithMe2", params,
                new FunctionCallback<ArrayList<ArrayList>>() {
                    @Override
                    public void done(ArrayList<ArrayList> returnData, ParseException e) {
                        if (e != null) {
                            ParseExceptionToHTTPResponse convertedException =
                                    new ParseExceptionToHTTPResponse(e, context);
                            callback.run(convertedException.responseCode, new JSONObject());
                        } else {
                            Logger.write(returnData.toString());
                            for (ArrayList parseObject : returnData
                                    ) {
                                JSONObject json = new JSONObject();
                                try {
                                    // Each element returned by the cloud is a list whose index 1
                                    // holds the duby. Elements that fail conversion are logged and
                                    // left out, so a page can hold fewer than 25 items.
                                    json = parseDubyToJSON((ParseObject) parseObject.get(1));
                                    result.put(json);
                                } catch (Exception ex) {
                                    Logger.write(ex);
                                }
                            }
                            JSONObject resultJSON = new JSONObject();
                            try {
                                resultJSON.put("result", result);
                            } catch (JSONException e1) {
                                Logger.write(e1);
                            }
                            // Unlike the other requests, this callback receives a JSONObject
                            // rather than a string.
                            callback.run(200, resultJSON);

                        }
                    }
                });
    }

    /**
     * Pass a duby
     * @param context activity within which the function is called.
     * @param card card with the duby data
     * @param isLiked value sent to the server as the "pass" flag.
     * @param callback callback function called upon completion.
     */
    public static void passDuby(final Context context, final LLandingArrayAdapter.Duby card,
                                final boolean isLiked, final CallBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        ParseUser currentUser = ParseUser.getCurrentUser();
        Duby parseDuby = (Duby) ParseObject.createWithoutData("Duby", card.getId());
        ParseObject
                .createWithoutData("Duby", card.getId())
                .put("objectId", card.getId());
        params.put("user", currentUser.getObjectId());
        params.put("dubyId", card.getId());
        // The server's "pass" flag receives isLiked as it is.
        params.put("pass", isLiked);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("voteDuby", params, new FunctionCallback<Object>() {
            public void done(Object o, ParseException e) {
                if (e != null) {
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    new CallBack() {
                        @Override
                        public void run(final Integer responseCode, String response) {
                            if (responseCode != 200) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.showToast(context, context.getString(R.string.internet_connection_error));
                                    }
                                });
                            }
                        }
                    };
                    callback.run(200, "");
                }
            }
        });
    }

    /**
     * Get comments for a given duby.
     * @param context
     * @param card card of the duby to load the comments for.
     * @param page page number of comments to load
     * @param callBack callback function called upon completion.
     */
    public static void getDubyComments(final Context context, LLandingArrayAdapter.Duby card, int page,
                                       final int limit, final CallBack callBack) {
        // Registering the subclass first lets createWithoutData return a Duby, so the cast on the
        // next line succeeds.
        ParseObject.registerSubclass(Duby.class);
        Duby pDuby = (Duby) ParseObject.createWithoutData("Duby", card.getId());
        pDuby.setObjectId(card.getId());


        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comment");
        query.whereEqualTo("duby", pDuby);
        // skip is page times limit. For example, page 3 with limit 20 starts at comment 60.
        query.setSkip(page * limit).setLimit(limit);
        // Comments come oldest first.
        query.orderByAscending("createdAt");
        final ArrayList<DDubyCommentAdapter.Comment> comments =
                new ArrayList<>();
        // Including the sender lets fetchIfNeeded below find its data without an extra request.
        query.include("sender");

        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callBack.run(convertedException.responseCode, convertedException.response);
                    return;
                }
                try {
                    JSONArray result = new JSONArray();
                    for (ParseObject comm : objects
                            ) {
                        JSONObject commJSON = new JSONObject();
                        commJSON.put("id", comm.getObjectId());
                        try {
                            // A comment whose sender cannot be read is dropped entirely, so a page
                            // can have fewer than limit entries.
                            ParseObject sender = comm.fetchIfNeeded().getParseObject("sender");
                            commJSON.put("sender", sender.getObjectId());
                            commJSON.put("sender_username", sender.getString("username"));
                            try {
                                commJSON.put("senderPhoto",
                                        sender.getParseFile("profilePicture").getUrl());
                            } catch (Exception ex) {
                                //Do not log it. The sender does not have a profile picture
                                commJSON.put("senderPhoto", "");
                            }
                        } catch (Exception ex) {
                            //continue because you need the sender for the comment
                            continue;
                        }
                        commJSON.put("message", comm.getString("message"));
                        try {
                            // If the creation time cannot be read, the createdAt key is left out
                            // of that comment.
                            commJSON.put("createdAt", comm.getCreatedAt().getTime());
                        } catch (Exception ex) {
                            Logger.write(ex);
                        }
                        result.put(commJSON);
                    }
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("result", result);
                    callBack.run(200, resultJSON.toString());
                } catch (JSONException ex) {
                    Logger.write(ex);
                }
            }
        });
    }

    /**
     * Delete a comment
     * @param context
     * @param commId id of the comment
     * @param callback callback function called upon completion.
     */
    public static void deleteComment(final Context context, final String commId,
                                     final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", currentUser.getObjectId());
        params.put("commentId", commId);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("deleteComment", params, new FunctionCallback<Object>() {
            public void done(Object o, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    // Success carries an empty response body.
                    callback.run(200, "");
                }
            }
        });

    }

    /**
     * Block a user
     * @param context activity within which function is called.
     * @param userId id of the user to block.
     * @param callback function called upon completion.
     */
    public static void blockUser(final Context context, final String userId, final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", currentUser.getObjectId());
        params.put("userId", userId);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("block", params, new FunctionCallback<Object>() {
            public void done(Object o, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                    return;
                }
                try {
                    // Only the exact string "Blocked!" counts as success. Any other string gives
                    // code 0, and a result that is not a String is only logged.
                    if (((String) o).equals("Blocked!")) {
                        callback.run(200, "ok");
                    } else {
                        callback.run(0, "");
                    }
                } catch (Exception e1) {
                    Logger.write(e1);
                }
            }
        });
    }

    /**
     * Unblock a user
     * @param context activity within which function is called.
     * @param userId id of the user to unblock.
     * @param callback function called upon completion.
     */
    public static void unBlockUser(final Context context, final String userId, final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", currentUser.getObjectId());
        params.put("userId", userId);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("unblock", params, new FunctionCallback<Object>() {
            public void done(Object o, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        // Only the exact string "Unblocked!" counts as success.
                        if (((String) o).equals("Unblocked!")) {
                            callback.run(200, "ok");
                        } else {
                            callback.run(0, "");
                        }
                    } catch (Exception e1) {
                        Logger.write(e1);
                    }
                }
            }
        });
    }

    /**
     * Update the location of a user.
     * @param location string representation of the location.
     * @param latitude latitude.
     * @param longitude longitude.
     * @param isAutoLocation check if the user wants to automatically update their location.
     * @param callback function called upon completion
     */
    public static void updateUserLocation(String location, double latitude,
                                          double longitude, boolean isAutoLocation, final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        // callback may be null here and in the save callback below.
        if (currentUser == null) {
            if (callback != null) {
                callback.run(0, "");
            }
            return;
        } else {
            currentUser.put("location", location);
            currentUser.put("location_geo", new ParseGeoPoint(latitude, longitude));
            currentUser.put("autoLocation", isAutoLocation);

            // The local user cache is updated before the save finishes, and it keeps the new
            // values even if the save fails.
            DBUser.getCurUser().isAutoLocation = isAutoLocation;
            DBUser.getCurUser().location = location;
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        Logger.write(e);
                        if (callback != null) {
                            callback.run(0, "Update Failed");
                        }
                    } else {
                        if (callback != null) {
                            callback.run(200, "");
                        }
                    }
                }
            });
        }
    }

    /**
     * Check if a user is blocked.
     * @param context activity within which function is called
     * @param otherUserId id of the user to check if blocked.
     * @param callback function to call upon completion.
     */
    public static void userIsBlocked(final Context context, final String otherUserId,
                                     final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", currentUser.getObjectId());
        params.put("userId", otherUserId);
        ParseCloud.callFunctionInBackground("isBlocked", params, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        // A "no" answer arrives with code 0, the same code used for failures
                        // elsewhere. Callers must read the response text to tell "not blocked"
                        // from an error.
                        if ((Boolean) object) {
                            callback.run(200, "yes");
                        } else {
                            callback.run(0, "no");
                        }
                    } catch (Exception e1) {
                        Logger.write(e1);
                    }
                }
            }
        });
    }

    /**
     * Function to delete a dby.
     * @param context activity calling this function
     * @param dubyId id of the dby to delete.
     * @param callback function called upon completion.
     */

    public static void deleteDuby(final Context context, final String dubyId, final CallBack callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", currentUser.getObjectId());
        params.put("dubyId", dubyId);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("deleteDuby", params,
                new FunctionCallback<Object>() {
                    public void done(Object o, ParseException e) {
                        if (e != null) {
                            Logger.write(e);
                            ParseExceptionToHTTPResponse convertedException =
                                    new ParseExceptionToHTTPResponse(e, context);
                            callback.run(convertedException.responseCode, convertedException.response);
                        } else {
                            try {
                                // Only the exact string "Done!" counts as success.
                                if (((String) o).equals("Done!")) {
                                    callback.run(200, "ok");
                                } else {
                                    callback.run(0, "");
                                }
                            } catch (Exception e1) {
                                Logger.write(e1);
                            }
                        }
                    }
                });
    }

    /**
     * Save a comment
     * @param context activity within which function is called.
     * @param card card to save the comment for.
     * @param comment comment object to save.
     * @param callback function called upon completion.
     */
    public static void saveComment(final Context context, final LLandingArrayAdapter.Duby card,
                                   final DDubyCommentAdapter.Comment comment,
                                   final CallBack callback) {
        final ParseUser user;
        {
            ParseUser tmp = ParseUser.getCurrentUser();
            user = tmp;
        }
        HashMap<String, Object> params = new HashMap<>();
        ParseObject.createWithoutData("Duby", card.getId());
        params.put("user", user.getObjectId());
        params.put("message", comment.getMessage());
        params.put("dubyId", card.getId());

        final JSONArray result = new JSONArray();

        ParseCloud.callFunctionInBackground("addComment", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject comm, ParseException e) {
                if (e != null) {
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        //Set comment parameters
                        comment.setId(comm.getObjectId());
                        // The creation time comes from the device clock, not from the server.
                        comment.setTimeCreated(System.currentTimeMillis());

                        //Add commenter params
                        comment.setCommenterID(user.getObjectId());

                        try {
                            // If the cached user has no picture, the user is fetched again.
                            // fetch() is a blocking network call. If there is still no picture,
                            // the NullPointerException sets an empty URL. Other fetch errors reach
                            // the outer catch and are only logged.
                            ParseFile commenterPhoto = user.getParseFile("profilePicture");
                            if (commenterPhoto == null) {
                                commenterPhoto =
                                        (user.fetch()).getParseFile("profilePicture");
                            }
                            comment.setCommenterPhoto(commenterPhoto.getUrl());
                        } catch (NullPointerException ex) {
                            comment.setCommenterPhoto("");
                        }
                        callback.run(200, "");
                    } catch (Exception ex2) {
                        Logger.write(ex2);
                    }
                }
            }
        });
    }


    /**
     * Add a duby to the favorites of the user.
     * @param context activity within which the function is called.
     * @param dubyId id of the duby to save.
     * @param callback function called upon completion.
     */
    public static void addToFavorite(final Context context, String dubyId, final CallBack callback) {
        Duby duby = (Duby) ParseObject.createWithoutData("Duby", dubyId);
        duby.put("objectId", dubyId);


        // The cast needs Follow to be registered as the subclass for "Follow". Otherwise create
        // returns a plain ParseObject and the cast throws.
        Follow follow = (Follow) ParseObject.create("Follow");
        follow.setDuby(duby);
        // A new user object that carries only the id is stored as the pointer, so the current
        // user's own fields are not part of this save.
        ParseUser user = new ParseUser();
        user.setObjectId(ParseUser.getCurrentUser().getObjectId());
        follow.setUser(user);

        follow.saveInBackground(new SaveCallback() {
            public void done(com.parse.ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        callback.run(200, "ok");
                    } catch (Exception e1) {
                        Logger.write(e1);
                    }
                }
            }
        });
    }

    /**
     * Load dbys for a user.
     * @param context activity within which function is called.
     * @param userId id of the user.
     * @param page page number.
     * @param show number of dbys to load per page.
     * @param columnToSortBy column to sort the dbys by.
     * @param callback function called upon completeion.
     */
    public static void loadUserDubies(final Context context, final String userId, int page,
                                      int show, String columnToSortBy,
                                      final CallBack callback) {
        ParseUser theUser;
        // A null userId means the current user, who must then be logged in. The same rule applies
        // in loadUserFavoriteDubies.
        if (userId == null) {
            theUser = ParseUser.getCurrentUser();
        } else {
            theUser = new ParseUser();
            theUser.setObjectId(userId);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", theUser.getObjectId());
        // skip is page times show. For example, page 1 with show 12 skips 12.
        params.put("skip", page * show);
        params.put("limit", show);
        params.put("order", columnToSortBy);

        ParseCloud.callFunctionInBackground("getUserDubies", params,
                new FunctionCallback<ArrayList<ParseObject>>() {
                    public void done(ArrayList<ParseObject> objects, ParseException e) {
                        if (e != null) {
                            Logger.write(e);
                            ParseExceptionToHTTPResponse convertedException =
                                    new ParseExceptionToHTTPResponse(e, context);
                            callback.run(convertedException.responseCode, convertedException.response);
                        } else {
                            try {
                                JSONArray result = new JSONArray();
                                for (ParseObject parseObject : objects) {
                                    try {
                                        JSONObject json = parseDubyToJSON(parseObject);
                                        result.put(json);
                                    } catch (Exception ex) {
                                    }
                                }
                                JSONObject resultJSON = new JSONObject();
                                resultJSON.put("result", result);
                                callback.run(200, resultJSON.toString());
                            } catch (JSONException e1) {
                                Logger.write(e1);
                            }
                        }
                    }
                });
    }

    /**
     * Check if a logged in user has voted for a duby
     * @param context activity within which function is called.
     * @param dubyId id of the duby to check the vote status for.
     * @param callback function called upon completition.
     */
    public static void loggedInUserHasVoted(final Context context, String dubyId,
                                            final CallBack callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", ParseUser.getCurrentUser().getObjectId());
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("voteStatus", params, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    // The result is turned into text by concatenation, so a null result arrives as
                    // "null".
                    callback.run(200, object + "");
                }
            }
        });
    }

    /**
     * Follow or unfollow a user.
     * @param context activity within which function is called
     * @param idToFollow id of the user to follow or unfollow
     * @param followOrUnfollow true to follow, and false to unfollow.
     * @param callback function to call upon completion.
     */
    public static void followUser(final Context context, String idToFollow, boolean followOrUnfollow,
                                  final CallBack callback) {
        String method = "";
        if (followOrUnfollow) {
            method = "follow";
        } else {
            method = "unfollow";
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", ParseUser.getCurrentUser().getObjectId());
        params.put("toFollowId", idToFollow);
        // The same id is sent under both keys.
        params.put("followingId", idToFollow);
        Logger.write(method + " " + idToFollow);
        ParseCloud.callFunctionInBackground(method, params, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        callback.run(200, "ok");
                    } catch (Exception e1) {
                        Logger.write(e1);
                    }
                }
            }
        });
    }

    /**
     * Load favorite dbys for a user.
     * @param context
     * @param theUserId id of the user.
     * @param page page number to load
     * @param show number of dbys to load per page.
     * @param callback callback function called upon completition.
     */
    public static void loadUserFavoriteDubies(final Context context, final String theUserId,
                                              int page, int show,
                                              final CallBack callback) {
        ParseUser theUser;
        if (theUserId == null) {
            theUser = ParseUser.getCurrentUser();
        } else {
            theUser = new ParseUser();
            theUser.setObjectId(theUserId);
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Follow");
        query.whereEqualTo("user", theUser);
        //Get the duby along
        query.include("duby");
        query.setLimit(show);
        query.setSkip(page * show);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        JSONArray result = new JSONArray();
                        for (ParseObject parseObject : objects) {
                            try {
                                // Rows whose duby is missing or fails conversion are printed and
                                // skipped.
                                JSONObject json = parseDubyToJSON(parseObject.getParseObject("duby"));
                                // relationshipId is the Follow object's id. removeFromFavorites
                                // expects this value.
                                json.put("relationshipId", parseObject.getObjectId());
                                result.put(json);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        JSONObject resultJSON = new JSONObject();
                        resultJSON.put("result", result);
                        callback.run(200, resultJSON.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Remove a duby from favorites
     * @param context activity within which the function is called.
     * @param relationshipId relationship id between user and the duby.
     * @param callback callback function to call upon completion.
     */
    public static void removeFromFavorites(final Context context, String relationshipId,
                                           final CallBack callback) {
        Follow likeRelationship = (Follow) ParseObject.createWithoutData("Follow", relationshipId);
        // Only the id is set, so the delete works without first fetching the Follow object.
        likeRelationship.setObjectId(relationshipId);
        likeRelationship.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(final com.parse.ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    final ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    // Success reports the SUCCESS constant instead of the literal 200 used
                    // elsewhere.
                    callback.run(AbstractDubyRequest.SUCCESS, "ok");
                }

            }
        });
    }

    /**
     * Get relationship between user and duby.
     * @param context activity within which function is called.
     * @param dubyId id of the duby in question.
     * @param callback callback function to call upon completion.
     */
    public static void getDubyUserFavoritesRelationship(final Context context, String dubyId,
                                                        final CallBack callback) {
        ParseUser theUser = ParseUser.getCurrentUser();
        Duby duby = (Duby) ParseObject.createWithoutData("Duby", dubyId);
        duby.setObjectId(dubyId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Follow");
        query.whereEqualTo("user", theUser);
        query.whereEqualTo("duby", duby);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        JSONArray result = new JSONArray();
                        // An empty result array means the duby is not a favorite. More than one
                        // entry appears if several Follow rows link the same user and duby.
                        for (ParseObject parseObject : objects) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("relationshipId", parseObject.getObjectId());
                                result.put(json);
                            } catch (Exception ex) {
                            }
                        }
                        JSONObject resultJSON = new JSONObject();
                        resultJSON.put("result", result);
                        callback.run(200, resultJSON.toString());
                    } catch (JSONException e1) {
                        Logger.write(e1);
                    }
                }
            }
        });
    }

    /**
     * Get analytrics data
     * @param context activity to run this from
     * @param type specification for what kind of data to pull
     * @param page page number for pagination
     * @param show number of content to show per page
     * @param hashTag the hashtag that we want to analyze; used when we've got a search string
     * @param callback function called upon completion
     */
    public static void getAnalytics(final Context context, int type, int page, int show,
                                    final String hashTag, final CallBack callback) {
        ParseUser curUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        String method = "getRecent";
        // type is either a view id of an analytics tab, or 0 for a user search or 1 for a hashtag
        // search. Any other value keeps the getRecent default and sends no paging parameters.
        switch (type) {
            case R.id.trending_but:
                method = "getTrending";
                //We are not using pagination for this as of now
                params.put("limit", 100);
                break;
            case R.id.topusers_but:
                method = "getTopUsers";
                break;
            case R.id.recent_but:
                method = "getRecent";
                // The recent list always asks for page 0; the page argument is not sent.
                params.put("page", 0);
                break;
            case R.id.featured_but:
                method = "getLocalDubys";
                break;
            case 0:
                method = "searchUsers";
                break;
            case 1:
                method = "searchHashtags";
        }
        params.put("user", curUser.getObjectId());
        // hashTag must not be null. trim() runs before the request is made, so a null value throws
        // here on the calling thread.
        params.put("queryText", hashTag.trim());
        ParseCloud.callFunctionInBackground(method, params,
                new FunctionCallback<ArrayList<Object>>() {
                    @Override
                    public void done(ArrayList<Object> objects, ParseException e) {
                        if (e != null) {
                            Logger.write(e);
                            ParseExceptionToHTTPResponse convertedException =
                                    new ParseExceptionToHTTPResponse(e, context);
                            callback.run(convertedException.responseCode, convertedException.response);
                        } else {
                            try {
                                JSONArray result = new JSONArray();
                                for (Object parseObject : objects) {
                                    try {
                                        JSONObject json;
                                        // The results may mix users and dubies. Anything that is
                                        // not a ParseUser is converted as a duby, and a failed
                                        // conversion is logged and skipped.
                                        if (!(parseObject instanceof ParseUser)) {
                                            json = parseDubyToJSON((ParseObject) parseObject);
                                        } else {
                                            ParseUser user = (ParseUser) parseObject;
                                            // On the featured tab, users without a profile picture
                                            // are left out of the results.
                                            if (R.id.featured_but == type
                                                    && (user.getParseFile("profilePicture") == null)) {
                                                continue;
                                            }
                                            json = parseUserToJSON(user);
                                        }
                                        result.put(json);
                                    } catch (Exception ex) {
                                        Logger.write(ex);
                                    }
                                }
                                JSONObject resultJSON = new JSONObject();
                                resultJSON.put("result", result);
                                // The raw, untrimmed query string is echoed back next to the
                                // results.
                                resultJSON.put("hash", hashTag);
                                callback.run(200, resultJSON.toString());
                            } catch (JSONException e1) {
                                Logger.write(e1);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Get data for a duby.
     * @param context activity within which function is called
     * @param dubyId id of the duby in questions
     * @param callBack function called upon completition
     */
    public static void getDubyData(final Context context, String dubyId, final CallBack callBack) {
        Duby duby = (Duby) ParseObject.createWithoutData("Duby", dubyId);
        duby.setObjectId(dubyId);
        duby.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callBack.run(convertedException.responseCode, convertedException.response);
                } else {
                    try {
                        // If the conversion throws, the exception is logged and code 0 is reported.
                        JSONObject resultJSON = parseDubyToJSON(object);
                        callBack.run(200, resultJSON.toString());
                    } catch (Exception ex) {
                        Logger.write(ex);
                        callBack.run(0, "");
                    }
                }
            }
        });
    }

    /**
     * Get dubies that have hashTag as one of their hashtags.
     * @param context activity within which function is called.
     * @param hashTag string with the hashtag
     * @param page page number for pagination
     * @param show number of dubies per page to show
     * @param callback function to call upon completion.
     */
    public static void getDubysWithHashTags(final Context context, final String hashTag, final int page,
                                            final int show, final CallBack callback) {
        ParseQuery<ParseObject> query;
        query = ParseQuery.getQuery("Duby");
        // Matching a single value against the hashtags column finds dubies whose list contains
        // that tag.
        query.whereEqualTo("hashtags", hashTag);
        //We want the most recent first
        query.orderByDescending("createdAt");
        //Skip
        query.setSkip(page * show);
        //Limit
        query.setLimit(show);
        Logger.write("Finding in background " + hashTag + " - show " + show);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    callback.run(convertedException.responseCode, convertedException.response);
                } else {
                    int resultSize = objects.size();
                    Logger.write("tag result: " + resultSize);
                    JSONArray result = new JSONArray();
                    for (int i = 0; i < resultSize; i++) {
                        try {
                            JSONObject json = parseDubyToJSON(objects.get(i));
                            result.put(json);
                        } catch (JSONException ex) {
                            Logger.write(ex);
                        } catch (Exception ex) {
                            Logger.write(ex);
                        }
                    }

                    JSONObject resultJSON = new JSONObject();
                    try {
                        resultJSON.put("result", result);
                        resultJSON.put("hash", hashTag);

                    } catch (Exception ex) {
                    }
                    // A successful query always reports 200, even when some items failed to
                    // convert.
                    callback.run(200, resultJSON.toString());

                }
            }
        }
        );
    }

    /**
     * Sign out of the app
     * @param activity activity to run this from.
     */
    public static void signOut(final Context activity) {
            // The installation is unlinked while the session can still write it (its ACL allows
            // only the user).
            DBParse.unsubscribePush(activity);
            // The Parse session is ended before local state is cleared.
            ParseUser.logOut();
            SharedPreferences userPreferences =
                    activity.getSharedPreferences("DUBY_ANDROID_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPreferences.edit();
            // This clears every key in the app's preferences file. apply() writes the change
            // asynchronously.
            editor.clear();
            editor.apply();
            // The launcher badge is cleared as part of signing out.
            ShortcutBadger.removeCount(activity);
    }

    /**
     * Convert a parse object that represents a duby to a json object.
     * @param duby parse object representing a duby
     * @return json object representing the duby.
     * @throws Exception
     */
    private static JSONObject parseDubyToJSON(ParseObject duby) throws Exception {
        JSONObject json = new JSONObject();
        // Concatenating an empty string turns a null id into the text "null" rather than leaving
        // the key out.
        json.put("id", duby.getObjectId() + "");
        Set<String> keys = duby.keySet();
        for (String key : keys.toArray(new String[keys.size()])
                ) {
            // Every field of the object is logged, once per conversion.
            Logger.write("Parse@" + duby.getObjectId() + ": " + key + "=" + duby.get(key));
        }

        ParseUser x = duby.getParseUser("createdBy");
        try {
            // This is the only field whose failure is rethrown. A duby without a readable creator
            // makes the whole conversion throw, and the callers' loops drop that item.
            // fetchIfNeeded may block on a network request.
            json.put("authorId", duby.getParseUser("createdBy").fetchIfNeeded().getObjectId());
        } catch (Exception ex) {
            throw ex;
        }
        try {
            ParseFile content = duby.getParseFile("content");
            json.put("dubyImage", content.getUrl());
        } catch (Exception ex) {
            // A missing content file gives an empty image URL, not an error.
            json.put("dubyImage", "");
        }

        try {
            json.put("authorPhoto",
                    duby.getParseUser("createdBy").fetchIfNeeded().getParseFile("profilePicture").getUrl());
        } catch (Exception ex) {
            json.put("authorPhoto", "");
        }

        try {
            json.put("authorUsername", duby.getParseUser("createdBy").fetchIfNeeded().getUsername());
        } catch (Exception ex) {
        }

        // This runs only after the creator lookup above has succeeded, so a creator is present
        // here. The value is read straight from the object that getParseUser returns.
        json.put("authorInfluence", duby.getParseUser("createdBy").getInt("influence"));
        json.put("description", duby.getString("description"));
        json.put("location", duby.getString("location"));
        try {
            // If reading the count fails, it is reported as 0.
            json.put("commentCount", duby.getInt("commentCount"));
        } catch (Exception ex) {
            json.put("commentCount", 0);
        }

        try {
            json.put("latitude", duby.getParseGeoPoint("location_geo").getLatitude());
            json.put("longitude", duby.getParseGeoPoint("location_geo").getLongitude());
        } catch (Exception ex) {
            // A duby without a geo point reports 0,0 as its coordinates.
            json.put("latitude", (double) 0);
            json.put("longitude", (double) 0);
        }

        json.put("shareCount", duby.getInt("shareCount"));
        // The JSON key "passCount" is filled from the "noPassCount" column.
        json.put("passCount", duby.getInt("noPassCount"));
        json.put("numUsersSharedTo", duby.getInt("numUsersSharedTo"));
        // This is not guarded, so an object without a creation time makes the conversion throw.
        json.put("createdAt", duby.getCreatedAt().getTime());

        // isVideo is written first. If the video file is missing, the NullPointerException
        // overwrites it with false. So isVideo ends up true only when a video URL is present too.
        try {
            json.put("isVideo", duby.getBoolean("isVideo"));
            json.put("dubyVideo", duby.getParseFile("video").getUrl());
        } catch (NullPointerException ex) {
            json.put("isVideo", false);
        }

        return json;
    }

    /**
     * Convert a parse object to a json object
     * @param object object to convert
     * @return json object
     * @throws Exception
     */
    private static JSONObject parseUserToJSON(Object object) throws Exception {
        JSONObject json = new JSONObject();
        ParseUser user = (ParseUser) object;
        json.put("id", user.getObjectId());
        json.put("username", user.getUsername());
        try {
            // If reading the email throws, the key is left out.
            json.put("email", user.getEmail());
        } catch (Exception ex) {
        }
        try {
            json.put("firstName", user.getString("firstName"));
        } catch (Exception ex) {
        }
        try {
            json.put("lastName", user.getString("lastName"));
        } catch (Exception ex) {
        }

        try{
            // If reading the flag fails, it is reported as false.
            json.put("dubyTrackDisabled", user.getBoolean("dubyTrackDisabled"));
        }
        catch(Exception ex){
            json.put("dubyTrackDisabled", false);
        }

        try {
            // A true isMale flag maps to "Male" and anything else to "Female". An empty string is
            // used only if reading the flag throws.
            json.put("sex", (user.getBoolean("isMale")) ? "Male" : "Female");
        } catch (Exception ex) {
            json.put("sex", "");
        }

        try {
            json.put("location", user.getString("location"));
        } catch (Exception ex) {
            json.put("location", "");
        }

        try {
            // A null biography becomes an empty string, so the key is always present.
            json.put("biography", "" + ((user.getString("biography") == null)
                    ? "" : user.getString("biography")));
        } catch (Exception ex) {
            json.put("biography", "");
        }

        try {
            // Unlike the counts below, boost keeps whatever numeric type was stored, with 0 used
            // for a missing value.
            json.put("boost", (user.getNumber("boost") == null) ? 0 : user.getNumber("boost"));
        } catch (Exception ex) {
            Logger.write(ex);
            json.put("boost", 0);
        }
        try {
            // Casting the Number to int only works when the stored value is an Integer. A missing
            // value, or one stored as another numeric type, lands in the catch and is reported as
            // 0. The same applies to the counts below.
            json.put("totalReach", (int) user.getNumber("totalReach"));
        } catch (Exception ex) {
            json.put("totalReach", 0);
        }

        try {
            json.put("influence", (int) user.getNumber("influence"));
        } catch (Exception ex) {
            json.put("influence", 0);
        }

        try {
            json.put("followingCount", (int) user.getNumber("followingCount"));
        } catch (Exception ex) {
            json.put("followingCount", 0);
        }

        try {
            json.put("followersCount", (int) user.getNumber("followersCount"));
        } catch (Exception ex) {
            json.put("followersCount", 0);
        }

        try {
            json.put("latitude", user.getParseGeoPoint("location_geo").getLatitude());
        } catch (Exception ex) {
            // Here latitude falls back to an empty string, while longitude below falls back to
            // null. org.json treats a null put as removing the key, so readers must cope with a
            // string latitude and a missing longitude.
            json.put("latitude", "");
        }
        try {
            json.put("longitude", user.getParseGeoPoint("location_geo").getLongitude());
        } catch (Exception ex) {
            json.put("longitude", null);
        }
        try {
            //fetchIfNeeded loads the user's data when only a pointer is available
            json.put("profilePicture", user.fetchIfNeeded().getParseFile("profilePicture").getUrl());
        } catch (NullPointerException ex) {
            json.put("profilePicture", "");
        }
        try {
            json.put("pmDisabled", user.getBoolean("pmDisabled"));
        } catch (NullPointerException ex) {
            // The fallback is an empty string, not a boolean, so readers must accept both types.
            json.put("pmDisabled", "");
        }
        try {
            json.put("notifyFollow", user.getBoolean("notifyFollow"));
        } catch (NullPointerException ex) {
            // The notification flags fall back to true when reading them fails.
            json.put("notifyFollow", true);
        }
        try {
            json.put("notifyComment", user.getBoolean("notifyComment"));
        } catch (NullPointerException ex) {
            json.put("notifyComment", true);
        }
        try {
            json.put("notifyFeatured", user.getBoolean("notifyFeatured"));
        } catch (NullPointerException ex) {
            json.put("notifyFeatured", true);
        }
        try {
            json.put("notifyStory", user.getBoolean("notifyStory"));
        } catch (NullPointerException ex) {
            json.put("notifyStory", true);
        }
        try {
            json.put("notifyMessage", user.getBoolean("notifyMessage"));
        } catch (NullPointerException ex) {
            json.put("notifyMessage", true);
        }
        return json;
    }

    public static void getPassers(final Context context, final String dubyId, final int page,
                                  final int show, final CallBack callback) {
        ParseUser curUser = ParseUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        final JSONArray result = new JSONArray();
        ParseCloud.callFunctionInBackground("getPassers", params, new FunctionCallback<Object>() {
            public void done(Object objects, ParseException e) {
                if (e != null) {
                    Logger.write(e);
                    ParseExceptionToHTTPResponse convertedException =
                            new ParseExceptionToHTTPResponse(e, context);
                    // Failures here always report code 0, whatever the converted code was, along
                    // with the converted error body.
                    callback.run(0, convertedException.response);
                } else {
                    // The cloud result must be a map with a "users" list and a "followingIds"
                    // list. Any other shape throws before the try block is reached.
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> objectHashMap = (HashMap) objects;
                    Logger.write("NUM PASSERS: " + objectHashMap.toString());
                    try {
                        JSONArray result = new JSONArray();
                        ArrayList passers =
                                (ArrayList) objectHashMap.get("users");
                        ArrayList followingIds =
                                (ArrayList) objectHashMap.get("followingIds");


                        // The counter starts at -1 so the first increment gives index 0. With page
                        // 1 and show 10, indexes 10 to 19 are kept, 0 to 9 are skipped, and the
                        // loop stops at 20.
                        int counter = -1;
                        for (Object user : passers
                                ) {
                            counter++;
                            //Paginate on the client: skip earlier pages, stop after this one
                            if (counter < page * show) {
                                continue;
                            }
                            // Breaking here means users past the current page are never converted.
                            if (counter >= page * show + show) {
                                break;
                            }
                            // A passer that fails conversion is logged and skipped, but it still
                            // counts toward the page window.
                            try {
                                JSONObject json = parseUserToJSON((ParseUser) user);
                                result.put(json);
                            } catch (Exception ex) {
                                Logger.write(ex);
                            }
                        }
                        JSONArray following = new JSONArray();
                        for (Object item : followingIds
                                ) {
                            try {
                                // Ids that are not strings are logged and left out of the
                                // "following" array.
                                following.put((String) item);
                            } catch (Exception ex) {
                                Logger.write(ex);
                            }
                        }
                        JSONObject resultJSON = new JSONObject();
                        resultJSON.put("result", result);
                        resultJSON.put("following", following);
                        callback.run(200, resultJSON.toString());
                    } catch (JSONException ex) {
                        Logger.write(ex);
                    }
                }
            }
        });
    }

    @ParseClassName("Follow")
    public static class Follow extends ParseObject {
        Duby duby;
        ParseUser user;

        /**
         * The duby and user fields are stored as Parse pointers through put. The Java fields of
         * the same names are not used by these accessors.
         */
        public void setDuby(Duby duby) {
            put("duby", duby);
        }

        /**
         * The duby is returned as a plain ParseObject.
         */
        public ParseObject getDuby() {
            return getParseObject("duby");
        }

        public void setUser(ParseUser user) {
            put("user", user);
        }

        public ParseUser getUser() {
            return getParseUser("user");
        }
    }

    /**
     * Class to handle converting parse exception to an http response
     */
    private static class ParseExceptionToHTTPResponse {
        /**
         * These defaults are what callers receive for any code that does not set them in the
         * switch below: a server error, so no failure reads as a success.
         */
        public int responseCode = AbstractDubyRequest.INTERNAL_SERVER_ERROR;
        public String response = "";
        JSONObject json = new JSONObject();
        String error = "error";
        String error_code = "error_code";

        /**
         * Constructor
         * @param e exception
         * @param context activity within which function is called.
         */
        ParseExceptionToHTTPResponse(ParseException e, Context context) {
            // If building the JSON fails, the defaults of code 500 and an empty response are kept.
            try {
                json.put(error_code, e.getCode());
                // Only code 100 changes responseCode, to 0. Every other code leaves it at its
                // default of 500. For the session codes below, the body is left as an empty
                // string.
                switch (e.getCode()) {
                    case 100:
                        responseCode = 0;
                        break;
                    case 209:
                    case 208:
                    case 251:
                        //Session is no longer valid; log the user out
                        DBAlert.show(context, "Your Duby session is invalid and you will need to login again.", "OK", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DBActivityHelper.doLogOut(context);
                            }
                        }, null);
                        break;
                    case 125:
                        json.put(error, "Invalid email address");
                        response = json.toString();
                        break;
                    case 201:
                        json.put(error, "Password was not provided");
                        response = json.toString();
                        break;
                    case 202:
                        json.put(error, "Username is already in use.");
                        response = json.toString();
                        break;
                    case 203:
                        json.put(error, "Email already in use");
                        response = json.toString();
                        break;
                    default: {
                        json.put(error, e.getMessage());
                        response = json.toString();
                    }
                }
            } catch (JSONException ex) {

            }
        }
    }
}
