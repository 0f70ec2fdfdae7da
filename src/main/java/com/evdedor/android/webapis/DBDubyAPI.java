/*
 * Wraps backend calls for dubys and their comments, votes and favorites on the Parse SDK, mostly
 * as Parse Cloud functions run in the background. Each done handler passes the exception to
 * checkError, which resets the shared static errMsg and fills it with a mapped message; where a
 * callback is given, it then gets an empty string on success. createDuby is the only multi-step
 * flow: it prepares the image and optional video, saves the Duby object, and then chains into
 * shareDuby, whose outcome is the one reported to the caller. Failed single-result calls pass a
 * placeholder value such as an empty model, false or 1 alongside the error.
 */
package com.evdedor.android.webapis;

import android.graphics.Bitmap;
import android.util.Log;

import com.evdedor.android.helpers.utils.DBBitmapHelper;
import com.evdedor.android.helpers.utils.DBFileManager;
import com.evdedor.android.models.normal.DBComment;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBUser;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.twitter.Extractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DBDubyAPI extends DBAPIBase {

    /**
     * Log tag for the success messages below.
     */
    private static final String TAG = "com.evdedor.android.webapis.DBDubyAPI";

    /**
     * Looks the duby up by objectId with its createdBy user included, so the creator comes back in
     * the same response.
     */
    public static void getDuby(final String dubyId, final APICallback<DBDuby> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Duby");
        query.include("createdBy");
        query.whereEqualTo("objectId", dubyId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> userList, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(new DBDuby(), errMsg);
                } else {
                    // A successful query with no match still reports an error, "Not exist",
                    // together with an empty DBDuby.
                    if (userList.isEmpty()) {
                        callback.onCompleted(new DBDuby(), "Not exist");
                    } else {
                        DBDuby duby = new DBDuby(userList.get(0));
                        callback.onCompleted(duby, "");
                    }
                }
            }
        });
    }

    public static void createDuby(String videoPath, Bitmap image, String summary, final APICallback callback) {

        // The size limit passed to getBytesForUpload drops from 80 to 10 when a video path is
        // given; an empty path means an image-only duby.
        int maxLength = 80;
        if (!videoPath.isEmpty())
            maxLength = 10;

        byte[] imgData = DBBitmapHelper.getBytesForUpload(image, maxLength, false);
        // A null result ends the call before anything is uploaded, and the callback gets a fixed
        // message.
        if (imgData == null) {
            callback.onCompleted("This image is not valid for uploading.");
            return;
        }

        final ParseUser curUser = ParseUser.getCurrentUser();

        final ParseObject duby = ParseObject.create("Duby");
        duby.put("createdBy", curUser);
        // Location and geo point are copied from the current user's record at creation time.
        duby.put("location", curUser.getString("location"));
        duby.put("location_geo", curUser.get("location_geo"));
        duby.put("isVideo", !videoPath.isEmpty());
        duby.put("description", summary);
        duby.put("biz", DBUser.getCurUser().isBiz);

        // Hashtags are pulled from the summary text with Extractor and stored as a JSON array,
        // which is empty when the summary has none.
        List<String> hashtags = Extractor.extractHashtagsAsString(summary);
        JSONArray array = new JSONArray();
        for (String tag : hashtags) {
            array.put(tag);
        }
        duby.put("hashtags", array);

        ParseFile file = new ParseFile( "duby_image.jpg", imgData);
        duby.put("content", file);

        if (!videoPath.isEmpty()) {
            byte[] videoData = DBFileManager.readFile(videoPath);
            // When readFile returns null, no video field is set and the save still goes ahead.
            if (videoData != null) {
                ParseFile fileVideo = new ParseFile("video.mp4", videoData);
                duby.put("video", fileVideo);
            }
        }

        // On success the callback is not called here; shareDuby reports the final result.
        duby.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(errMsg);
                } else {
                    shareDuby(duby.getObjectId(), curUser.getObjectId(),callback);
                }
            }
        });
    }

    /**
     * Second step of createDuby: passes the saved duby id and the creator's id to the shareDuby
     * cloud function, and its outcome is what the caller of createDuby receives.
     */
    private static void shareDuby(final String dubyId, String userId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        params.put("userId", userId);
        ParseCloud.callFunctionInBackground("shareDuby", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(errMsg);
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    public static void deleteDuby(String dubyId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("deleteDuby", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(errMsg);
                } else {
                    Log.d(TAG, "Delete duby success");
                    callback.onCompleted("");
                }
            }
        });
    }

    public static void reportDuby(String dubyId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("reportDuby", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(errMsg);
                } else {
                    Log.d(TAG, "Report duby success");
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * Also sends the current user's id, read from DBUser rather than ParseUser, and wraps each
     * returned object as a DBComment.
     */
    public static void getComments(String dubyId, final APICallback<DBComment> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        params.put("userId", DBUser.getCurUser().id);
        ParseCloud.callFunctionInBackground("getComment", params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> data, ParseException e) {
                List<DBComment> list = new ArrayList<>();
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(list, errMsg);
                } else {
                    for (ParseObject obj: data) {
                        list.add(new DBComment(obj));
                    }
                    callback.onCompleted(list, "");
                }
            }
        });
    }

    /**
     * On failure the callback receives 1 as a fallback value along with errMsg; on success it
     * receives the server's integer unchanged.
     */
    public static void getVoteStatus(String dubyId, final APICallback<Integer> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("voteStatus", params, new FunctionCallback<Integer>() {
            public void done(Integer data, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(1, errMsg);
                } else {
                    callback.onCompleted(data, "");
                }
            }
        });
    }

    /**
     * There is no callback; errors are only printed.
     */
    public static void voteDuby(String dubyId, boolean isPass) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        params.put("pass", isPass);
        ParseCloud.callFunctionInBackground("voteDuby", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On success the ParseObject returned by addComment is wrapped as the new DBComment; on
     * failure an empty DBComment comes with errMsg.
     */
    public static void addComment(String comment, String dubyId, final APICallback<DBComment> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        params.put("message", comment);
        ParseCloud.callFunctionInBackground("addComment", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                    callback.onCompleted(new DBComment(), errMsg);
                } else {
                    callback.onCompleted(new DBComment(parseObject), "");
                }
            }
        });
    }

    /**
     * Typed for String results, but only the error-only onCompleted is called, with an empty
     * string on success.
     */
    public static void deleteComment(String commentId, final APICallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        ParseCloud.callFunctionInBackground("deleteComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                checkError(e);
                callback.onCompleted(errMsg);
            }
        });
    }

    public static void shareDubyInternal(String dubyId, String toUsers, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        // toUsers is sent as one string under shareIds; it is not split here.
        params.put("shareIds", toUsers);
        ParseCloud.callFunctionInBackground("shareDubyInternal", params, new FunctionCallback<Object>() {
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
     * The result is cast straight to boolean, so the cloud function has to return a boolean; false
     * is the fallback on failure.
     */
    public static void isFavoritedDuby(String dubyId, final APICallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("isFavDuby", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(false, errMsg);
                } else {
                    callback.onCompleted((boolean)result, "");
                }
            }
        });
    }

    public static void favoriteDuby(String dubyId, boolean isFav, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        // isFav true sends remove false, and isFav false sends remove true.
        params.put("remove", !isFav);
        ParseCloud.callFunctionInBackground("favDuby", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                checkError(e);
                callback.onCompleted(errMsg);
            }
        });
    }
}
