/*
 * Wraps business-side backend calls on the Parse SDK: Parse Cloud functions, direct object saves
 * and queries, each run in the background. Each method builds a parameter map or ParseObject,
 * starts the async call, and in its done handler runs checkError, which resets the shared static
 * errMsg and fills it from the exception before the given APICallback is called. Success is
 * reported with an empty error string; failures pass either errMsg or the exception's localized
 * message, depending on the method. List results are wrapped into one model object per returned
 * ParseObject, and on failure the list passed back is empty. The tracking and tip-approval calls
 * take no callback and only log the outcome.
 */
package com.evdedor.android.webapis;

import android.util.Log;

import com.evdedor.android.models.biz.DBBizCat;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.biz.DBBizTip;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBShare;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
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

public class DBBizAPI extends DBAPIBase {

    /**
     * Runs in two steps: the picture is first saved as a BizPic object owned by the current user,
     * and only after that save succeeds is the sendLiveMenu cloud function called with the new
     * object's id.
     */
    public static void sendLiveMenu(ParseFile pFile, final String caption, final APICallback callback) {
        final ParseObject pObj = ParseObject.create("BizPic");
        pObj.put("pic", pFile);
        pObj.put("type", "Live Menu");
        pObj.put("user", ParseUser.getCurrentUser());
        pObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    // A failed save stops here with the localized exception message, and the cloud
                    // function is not called.
                    callback.onCompleted(e.getLocalizedMessage());
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("bizPicId", pObj.getObjectId());
                    // The caption travels only in the cloud call; it is not written to the saved
                    // BizPic object.
                    params.put("caption", caption);
                    params.put("isVideo", false);
                    params.put("userId", ParseUser.getCurrentUser().getObjectId());
                    ParseCloud.callFunctionInBackground("sendLiveMenu", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, ParseException e) {
                            // checkError resets errMsg to an empty string, so a successful call is
                            // reported through the same onCompleted(String) path as a failure,
                            // with empty text.
                            checkError(e);
                            callback.onCompleted(errMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Pages live menus through the getLiveMenu cloud function; skip and limit are sent unchanged,
     * each returned object becomes a DBStory, and errors carry the localized exception message.
     */
    public static void getLiveMenus(final String userId, final int skip, final int limit, final APICallback<DBStory> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("skip", skip);
        params.put("limit", limit);
        ParseCloud.callFunctionInBackground("getLiveMenu", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> data, ParseException e) {
                // The list is created before the error check, so both paths hand the callback a
                // non-null list.
                List<DBStory> list = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(list, e.getLocalizedMessage());
                } else {
                    for (ParseObject obj: data) {
                        list.add(new DBStory(obj));
                    }
                    callback.onCompleted(list, "");
                }
            }
        });
    }

    /**
     * New locations are tied to the current user; updateStoreLoc references an existing object by
     * id instead, and both share saveStoreLoc.
     */
    public static void addNewStoreLoc(String[] arrStr, List<String> days, final APICallback<DBBizLoc> callback) {
        ParseObject locObj = ParseObject.create("BizLoc");
        locObj.put("user", ParseUser.getCurrentUser());
        saveStoreLoc(locObj, arrStr, days, callback);
    }

    public static void updateStoreLoc(String locObjId, String[] arrStr, List<String> days, final APICallback<DBBizLoc> callback) {
        // createWithoutData builds a reference to the existing BizLoc, so the save writes only the
        // fields set in saveStoreLoc and does not touch user.
        ParseObject locObj = ParseObject.createWithoutData("BizLoc", locObjId);
        saveStoreLoc(locObj, arrStr, days, callback);
    }

    /**
     * arrStr needs at least ten entries: indices 0 to 6 map in order to the string fields listed
     * below, 7 and 8 are latitude and longitude as decimal text, and 9 is the primary flag or an
     * empty string.
     */
    private static void saveStoreLoc(final ParseObject locObj, String[] arrStr, List<String> days, final APICallback<DBBizLoc> callback) {
        String[] arrStrField = new String[] {
                "name",
                "street",
                "city",
                "postcode",
                "phone",
                "state",
                "country"
        };
        // Relies on arrStrField order matching arrStr; for example arrStr[3] is written to
        // postcode and arrStr[6] to country.
        for (int i = 0; i < arrStrField.length; i++)
            locObj.put(arrStrField[i], arrStr[i]);

        ParseGeoPoint geoPoint = new ParseGeoPoint();
        // Double.valueOf throws NumberFormatException for text that is not a number, before any
        // save starts; "40.7" becomes 40.7.
        geoPoint.setLatitude(Double.valueOf(arrStr[7]));
        geoPoint.setLongitude(Double.valueOf(arrStr[8]));
        locObj.put("location_geo", geoPoint);

        // An empty flag leaves primary and paid unset, so an update keeps their stored values.
        // Boolean.valueOf accepts true in any case: "TRUE" sets both fields true, while any other
        // text, such as "yes", sets both false.
        if (!arrStr[9].isEmpty()) {
            boolean isPrimary = Boolean.valueOf(arrStr[9]);
            locObj.put("primary", isPrimary);
            locObj.put("paid", isPrimary);
        }

        locObj.put("hrs", days);

        locObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    // On failure the callback gets an empty DBBizLoc plus the mapped errMsg, not
                    // the raw exception message.
                    callback.onCompleted(new DBBizLoc(), errMsg);
                } else {
                    callback.onCompleted(new DBBizLoc(locObj, false), "");
                }
            }
        });
    }

    /**
     * Removal happens through the remLoc cloud function; errMsg is an empty string on success, so
     * callers tell the outcomes apart by checking for empty text.
     */
    public static void deleteStoreLoc(String userId, String locId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("bizLoc", locId);
        ParseCloud.callFunctionInBackground("remLoc", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                checkError(e);
                callback.onCompleted(errMsg);
            }
        });
    }

    /**
     * Package-private; fetches only BizCat rows whose valid field is true, and reports failures
     * with the mapped errMsg.
     */
    static void getBizCats(final APICallback<DBBizCat> callback) {
        ParseQuery query = ParseQuery.getQuery("BizCat");
        query.whereEqualTo("valid", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                List<DBBizCat> list = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(list, errMsg);
                } else {
                    for (ParseObject obj: objects) {
                        list.add(new DBBizCat(obj));
                    }
                    callback.onCompleted(list, "");
                }
            }
        });
    }

    /**
     * dubySkip is page times limit, and both are sent as strings: page 2 with limit 10 gives
     * dubyLimit "10" and dubySkip "20".
     */
    public static void getInsights(String userId, String fDateStr, String endDateStr, int limit, int page, final APICallback<Object> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("dateAfter", fDateStr);
        params.put("dateBefore", endDateStr);
        params.put("dubyLimit", limit + "");
        params.put("dubySkip", page * limit + "");
        ParseCloud.callFunctionInBackground("getInsights", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // On success res holds four entries in fixed order: impressions as returned,
                // passRate and engageRate as strings, then the DBDuby list.
                List<Object> res = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(res, e.getLocalizedMessage());
                } else {
                    HashMap<String, Object> mapRes = (HashMap<String, Object>) object;
                    res.add(mapRes.get("impressions"));
                    // String concatenation turns a missing rate into the text "null" instead of
                    // failing.
                    res.add(mapRes.get("passRate") + "");
                    res.add(mapRes.get("engageRate") + "");

                    // dubyCharts is read by the same index as dubys, so the response must hold
                    // chart data at position i for the duby at position i.
                    List<HashMap> dubyCharts = (List<HashMap>)mapRes.get("dubyCharts");
                    List<DBDuby> dubyList = new ArrayList<>();
                    List<ParseObject> objList = (List<ParseObject>) mapRes.get("dubys");
                    for (int i = 0; i < objList.size(); i++) {
                        DBDuby duby = new DBDuby(objList.get(i));
                        List<HashMap> chartData = (List<HashMap>)dubyCharts.get(i).get("chartData");
                        duby.setChartData(chartData);
                        // Each duby's creator is set to the current user rather than read from the
                        // returned object.
                        duby.createdBy = DBUser.getCurUser();
                        dubyList.add(duby);
                    }
                    res.add(dubyList);
                    callback.onCompleted(res, "");
                }
            }
        });
    }

    public static void getShares(String dubyId, final APICallback<DBShare> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dubyId", dubyId);
        ParseCloud.callFunctionInBackground("getShares", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                List<DBShare> list = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(list, e.getLocalizedMessage());
                } else {
                    // A response of an unexpected shape throws inside this try, and the catch
                    // reports the response text as the error together with whatever shares were
                    // built before the failure.
                    try {
                        HashMap<String, Object> hsShare = (HashMap<String, Object>) object;
                        List<HashMap<String, String>> mapData = (List<HashMap<String, String>>) hsShare.get("mapData");
                        for (HashMap<String, String> map : mapData) {
                            list.add(new DBShare(map));
                        }
                        callback.onCompleted(list, "");
                    } catch (Exception exe) {
                        callback.onCompleted(list, object.toString());
                    }
                }
            }
        });
    }

    /**
     * Records a view as a BizViews object whose type field holds the duby id; there is no
     * callback, so the outcome is only logged.
     */
    public static void sendBizViews(String dubyId, String toUserId) {
        ParseObject bizView = ParseObject.create("BizViews");
        bizView.put("type", dubyId);
        bizView.put("scrollView", false);
        bizView.put("fromUser", DBUser.getCurUser().id);
        bizView.put("toUser", toUserId);
        bizView.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                } else {
                    Log.d("sendBizViews", "Success");
                }
            }
        });
    }

    /**
     * Same pattern as sendBizViews, but the UserViews object links the story's ParseObject itself.
     */
    public static void trackStoryView(DBStory story, String toUserId) {
        ParseObject userView = ParseObject.create("UserViews");
        userView.put("story", story.getParseObject());
        userView.put("scrollView", false);
        userView.put("fromUser", DBUser.getCurUser().id);
        userView.put("toUser", toUserId);
        userView.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                } else {
                    Log.d("trackStoryView", "Success");
                }
            }
        });
    }

    /**
     * Any null filter is left out of the parameter map rather than sent as null; bizId goes under
     * the userId key.
     */
    public static void getTips(String bizId, Boolean approved, Integer skip, Integer limit, final APICallback<DBBizTip> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", bizId);
        if (approved != null) {
            params.put("approved", approved);
        }
        if (skip != null) {
            params.put("skip", skip);
        }
        if (limit != null) {
            params.put("limit", limit);
        }
        ParseCloud.callFunctionInBackground("getTips", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> data, ParseException e) {
                List<DBBizTip> list = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(list, e.getLocalizedMessage());
                } else {
                    for (ParseObject obj : data) {
                        list.add(new DBBizTip(obj));
                    }
                    callback.onCompleted(list, "");
                }
            }
        });
    }

    /**
     * Reports the localized exception message on failure and an empty string on success.
     */
    public static void addTip(String userId, String text, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("tip", text);
        ParseCloud.callFunctionInBackground("addTip", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(e.getLocalizedMessage());
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * Writes only the approved field of an existing BizTips object by reference; the result is
     * only logged.
     */
    public static void approveTip(String objId, boolean isApprove) {
        ParseObject tipObj = ParseObject.createWithoutData("BizTips", objId);
        tipObj.put("approved", isApprove);
        tipObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (checkError(e)) {
                    e.printStackTrace();
                } else {
                    Log.d("approveTip", "Success");
                }
            }
        });
    }

    /**
     * The tip id, replying user and text go to the replyTip cloud function; the callback gets an
     * empty string on success.
     */
    public static void replyTip(String objId, String userId, String text, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tipId", objId);
        params.put("userId", userId);
        params.put("tipText", text);
        ParseCloud.callFunctionInBackground("replyTip", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(e.getLocalizedMessage());
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * dubyId is sent under the liveMenuId key to the remLiveMenu cloud function.
     */
    public static void deleteLMenu(String userId, String dubyId, final APICallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("liveMenuId", dubyId);
        ParseCloud.callFunctionInBackground("remLiveMenu", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (checkError(e)) {
                    callback.onCompleted(e.getLocalizedMessage());
                } else {
                    callback.onCompleted("");
                }
            }
        });
    }

    /**
     * Each returned location is wrapped with false as the second DBBizLoc argument, the same way
     * saveStoreLoc wraps a saved location.
     */
    public static void getBizLocs(String userId, int skip, int limit, final APICallback<DBBizLoc> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("skip", skip);
        params.put("limit", limit);

        ParseCloud.callFunctionInBackground("getLoc", params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> data, ParseException e) {
                List<DBBizLoc> list = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(list, e.getLocalizedMessage());
                } else {
                    for (ParseObject obj : data) {
                        list.add(new DBBizLoc(obj, false));
                    }
                    callback.onCompleted(list, "");
                }
            }
        });
    }
}
