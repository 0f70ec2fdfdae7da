/*
 * Wraps Parse Cloud Code functions in static methods that deliver typed model lists through an
 * APICallback. Each method builds a parameter map and calls ParseCloud.callFunctionInBackground.
 * In the done callback it either reports an empty result with the exception message, or converts
 * the returned ParseObjects or maps into DBUser, DBDuby, DBLiveStats, DBStory or DBBizLoc models
 * and reports the empty string. Every method reads DBUser.getCurUser().id while building its
 * parameters, so a current user must be set before any call.
 */
package com.evdedor.android.webapis;

import com.evdedor.android.enums.SearchType;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.biz.DBBizLoc;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.models.normal.DBStory;
import com.evdedor.android.models.normal.DBUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBExplorerAPI extends DBAPIBase {
    /**
     * Asks getExplorer for a list of sections. Each non-null section becomes a map with the keys
     * title, query and stats, where stats holds DBLiveStats built from that section's results
     * list. Sections keep the order the server sent them in.
     */
    public static void getExplorer(final APICallback<HashMap<String, Object>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        ParseCloud.callFunctionInBackground("getExplorer", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                // The list is created before the error check, so the error path still hands the
                // callback a list, which is then empty.
                List<HashMap<String, Object>> explorerList = new ArrayList<>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(explorerList, e.getMessage());
                } else {
                    // The raw reply is treated as a list of plain maps, one map per section; title
                    // and query are read as strings and may be null when absent.
                    List<HashMap> sectionList = (List) result;
                    for (HashMap section : sectionList) {
                        if (section == null)
                            continue;

                        String title = (String) section.get("title");
                        String query = (String) section.get("query");
                        List<DBLiveStats> statsList = new ArrayList<>();

                        // A missing or non-list results value leaves stats as an empty list, but
                        // the section is still added with its title and query.
                        Object results = section.get("results");
                        if (results instanceof List) {
                            for (Object obj : (List) results) {
                                // Only ParseObject entries are converted; entries of any other
                                // type are skipped. For example, [obj, obj, null, obj] yields
                                // three stats.
                                if (! (obj instanceof  ParseObject)) // confirm object
                                    continue;
                                DBLiveStats liveStats = new DBLiveStats((ParseObject) obj);
                                statsList.add(liveStats);
                            }
                        }

                        HashMap<String, Object> sectionInfo = new HashMap<>();
                        sectionInfo.put("title", title);
                        sectionInfo.put("query", query);
                        sectionInfo.put("stats", statsList);

                        explorerList.add(sectionInfo);
                     }
                    // Success is reported with the empty string rather than null, so callers can
                    // test the message for emptiness on every path.
                    callback.onCompleted(explorerList, "");
                }
            }
        });
    }

    /**
     * Runs the cloud function named by searchType.funcName with the query text and the current
     * user id. Each returned object becomes a DBDuby when searchType is Tags, and a DBUser for
     * every other search type, so one call never mixes the two.
     */
    public static void searchWith(final SearchType searchType, String query, final APICallback<DBModel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("queryText", query);
        params.put("user", DBUser.getCurUser().id);
        ParseCloud.callFunctionInBackground(searchType.funcName, params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                List<DBModel> models = new ArrayList<DBModel>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(models, e.getMessage());
                } else {
                    for (ParseObject object : objects) {
                        if (searchType != SearchType.Tags) { // Users
                            models.add(new DBUser(object));
                        } else {
                            models.add(new DBDuby(object));
                        }
                    }
                    callback.onCompleted(models, "");
                }
            }
        });
    }

    /**
     * Calls the function named by searchType.locApiName with a fixed limit of 5. Only Tags
     * searches add the type parameter. Results map to DBLiveStats for Tags and to DBUser
     * otherwise.
     */
    public  static void getNearMeStats(final SearchType searchType, final APICallback<DBModel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        params.put("limit", 5);
        if (searchType == SearchType.Tags) {
            params.put("type", "s0");
        }
        ParseCloud.callFunctionInBackground(searchType.locApiName, params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> result, ParseException e) {
                List<DBModel> models = new ArrayList<>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(models, e.getMessage());
                } else {
                    for (ParseObject object : result) {
                        if (searchType != SearchType.Tags) {
                            models.add(new DBUser(object));
                        } else {
                            models.add(new DBLiveStats(object));
                        }
                    }
                    callback.onCompleted(models, "");
                }
            }
        });
    }

    /**
     * Expects a list of maps that each hold a duby ParseObject and a hashtag string. It returns
     * one map with two parallel lists under dubys and hashtags, so index i in both lists comes
     * from the same entry. On error the map is empty.
     */
    public static void callTagApi(String funcName, final APICallback<HashMap> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> result, ParseException e) {
                HashMap<String, Object> data = new HashMap<>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(data, e.getMessage());
                } else {
                    List<DBDuby> dubys = new ArrayList<>();
                    List<String> hashtags = new ArrayList<>();
                    for (HashMap<String, Object> json : result) {
                        DBDuby duby = new DBDuby((ParseObject) json.get("duby"));
                        dubys.add(duby);
                        hashtags.add((String) json.get("hashtag"));
                    }
                    data.put("dubys", dubys);
                    data.put("hashtags", hashtags);
                    callback.onCompleted(data, "");
                }
            }
        });
    }

    /**
     * Fetches the first batch of up to 100 results by delegating with page 0 and limit 100.
     */
    public static void callApi(String funcName, String tagName, final APICallback<DBModel> callback) {
        callApi(funcName, tagName, 0, 100, callback);
    }

    /**
     * The page argument is sent as skip exactly as given, with limit beside it; tag is added only
     * when tagName is non-null.
     */
    public static void callApi(String funcName, String tagName, int page, int limit, final APICallback<DBModel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        params.put("skip", page);
        params.put("limit", limit);
        if (tagName != null) {
            params.put("tag", tagName);
        }

        ParseCloud.callFunctionInBackground(funcName, params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                List<DBModel> resultList = new ArrayList<>();
                if (checkError(e)) {
                    callback.onCompleted(resultList, e.getMessage());
                } else {
                    // The model type is chosen once, from the first object's class name, and
                    // applied to the whole list. For example, if the first object is of class
                    // Duby, every object becomes a DBDuby. An empty list gives the empty string,
                    // which matches no case. A class outside the three cases drops every object,
                    // so the callback can get fewer models than the server sent.
                    String className = parseObjects.isEmpty() ? "" : parseObjects.get(0).getClassName();
                    for (ParseObject object : parseObjects) {
                        switch (className) {
                            case "PrivateMessage":
                                resultList.add(new DBStory(object));
                                break;
                            case "_User":
                                resultList.add(new DBUser(object));
                                break;
                            case "Duby":
                                resultList.add(new DBDuby(object));
                                break;
                        }
                    }
                    callback.onCompleted(resultList, "");
                }
            }
        });
    }

    /**
     * Reads the mapData list from the map returned by getBizLocMap and wraps each entry as a
     * DBBizLoc, passing true as the constructor's second argument.
     */
    public static void getBizMap(final APICallback<DBBizLoc> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);

        ParseCloud.callFunctionInBackground("getBizLocMap", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                List<DBBizLoc> bizLocs = new ArrayList<>();
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(bizLocs, e.getMessage());
                } else {
                    List<ParseObject> results = (List<ParseObject>) object.get("mapData");
                    for (ParseObject bizLocObj : results) {
                        DBBizLoc bizLoc = new DBBizLoc(bizLocObj, true);
                        bizLocs.add(bizLoc);
                    }
                    callback.onCompleted(bizLocs, "");
                }
            }
        });
    }

    /**
     * Sends the current user id and the location's id to getOnDuby and ignores the returned value.
     * The callback only receives the error message, or the empty string on success.
     */
    public static void getOnDuby(DBBizLoc bizLoc, final APICallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", DBUser.getCurUser().id);
        params.put("locId", bizLoc.id);

        ParseCloud.callFunctionInBackground("getOnDuby", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (DBAPIBase.checkError(e)) {
                    callback.onCompleted(e.getMessage());
                } else {
                    callback.onCompleted("");
                }
            }
        });

    }
}
