/*
 * Loads and updates messaging data on Parse: the notification feed with suggested users and
 * trending items, single stories, and seen flags. It also sends a story with an attached file.
 * Reads go through cloud functions or object fetches and are converted into DBNotification,
 * DBUser, DBDuby and DBStory models before reaching the APICallback. The two mark-seen methods
 * take no callback and only log or print their outcome. Sending chains two steps: the file object
 * is saved first, so its object id can be passed to the cloud function.
 */
package com.evdedor.android.webapis;

import android.util.Log;

import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBNotification;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBNotificationAPI extends DBAPIBase {

    public static final String TAG = DBNotificationAPI.class.getName();

    /**
     * On both error and success the callback receives a three-element list in the fixed order
     * notifications, users, trending, so callers index it by position. A missing or empty key in
     * the reply leaves that sublist empty.
     */
    public static void loadNotifications(String type, final APICallback<List> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        ParseCloud.callFunctionInBackground("getMessagesNew", params, new FunctionCallback<Object>() {
            public void done(Object obj, ParseException e) {
                List sections = new ArrayList();
                List<DBNotification> notifications = new ArrayList<>();
                List<DBUser> users = new ArrayList<>();
                List<DBDuby> trendings = new ArrayList<>();
                sections.add(notifications);
                sections.add(users);
                sections.add(trendings);

                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(sections, DBAPIBase.errMsg);
                } else {
                    // The reply is read as a map whose users, trending and notifications values
                    // are ArrayLists of ParseObjects.
                    HashMap<String, List<ParseObject>> userTrendingNotifsDict = (HashMap<String, List<ParseObject>>) obj;
                    List<ParseObject> userObjects = (ArrayList<ParseObject>) userTrendingNotifsDict.get("users");
                    List<ParseObject> trendingObjects = (ArrayList<ParseObject>) userTrendingNotifsDict.get("trending");
                    List<ParseObject> notifsObjects = (ArrayList<ParseObject>) userTrendingNotifsDict.get("notifications");

                    if (userObjects != null && !userObjects.isEmpty()) {
                        for (ParseObject userObj : userObjects) {
                            users.add(new DBUser(userObj));
                        }
                    }

                    if (trendingObjects != null && !trendingObjects.isEmpty()) {
                        for (ParseObject trendingObj : trendingObjects) {
                            trendings.add(new DBDuby(trendingObj));
                        }
                    }

                    if (notifsObjects != null && !notifsObjects.isEmpty()) {
                        for (ParseObject notifObj : notifsObjects) {
                            notifications.add(new DBNotification(notifObj));
                        }
                        callback.onCompleted(sections, "");
                    } else {
                        callback.onCompleted(sections, "");
                    }

                }
            }
        });
    }

    /**
     * Sets seen to true on the given object and saves it in the background. A failed save is only
     * printed, and the caller gets no result either way.
     */
    public static void markNotificationSeen(ParseObject object) {
        object.put("seen", true);
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one PrivateMessage by id. On error the callback still gets a story, built with the
     * no-argument DBStory constructor, together with the error message, so callers must check the
     * message rather than test for null.
     */
    public static void loadAnStory(String pMsgId, final APICallback<DBStory> callback) {
        ParseObject.createWithoutData("PrivateMessage", pMsgId).fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    e.printStackTrace();
                    DBStory story = new DBStory();
                    callback.onCompleted(story, DBAPIBase.errMsg);
                } else {
                    DBStory story = new DBStory(parseObject);
                    callback.onCompleted(story, "");
                }
            }
        });
    }

    /**
     * Calls seenPM for the given notification id. Success is only logged under TAG, and a failure
     * is only printed.
     */
    public static void markStorySeen(final String notificationId) {
        Map<String, String> params = new HashMap<>();
        params.put("notificationId", notificationId);

        ParseCloud.callFunctionInBackground("seenPM", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    e.printStackTrace();
                } else {
                    Log.d(TAG, "MarkStorySeen Success : " + notificationId);
                }
            }
        });
    }

    /**
     * userId and notificationId must be non-null, since isEmpty is called on both; an empty string
     * means absent. An empty userId sends to sendUserStories; otherwise sendPM is used with
     * toUserId set. NotificationID is added only when notificationId is non-empty, and isVideo is
     * always false.
     */
    public static void sendStory(ParseFile pmFile, final String caption, final String userId, final String notificationId, final APICallback callback) {
        final ParseObject messageFile = ParseObject.create("PMFile");
        messageFile.put("file", pmFile);

        messageFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(DBAPIBase.errMsg);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    // The PMFile object id exists only after the save has finished, which is why
                    // the cloud call is nested inside this callback.
                    params.put("pmFileId", messageFile.getObjectId());
                    params.put("caption", caption);
                    params.put("isVideo", false);
                    if (! userId.isEmpty()) {
                        params.put("toUserId", userId);
                    }
                    if (! notificationId.isEmpty()) {
                        params.put("NotificationID", notificationId);
                    }

                    String funcName;
                    if (userId.isEmpty()) {
                        funcName = "sendUserStories";
                    } else {
                        funcName = "sendPM";
                    }

                    ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, ParseException e) {
                            // No separate empty-string path is taken here: both outcomes pass
                            // whatever checkError left in DBAPIBase.errMsg.
                            DBAPIBase.checkError(e);
                            callback.onCompleted(DBAPIBase.errMsg);
                        }
                    });
                }
            }
        });
    }

}
