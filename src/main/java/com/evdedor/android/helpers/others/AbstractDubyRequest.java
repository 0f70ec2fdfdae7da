/*
 * Base for requests that report an HTTP-style status code with either a text body or a JSON object
 * through a callback; the default start methods answer at once with status 0 and empty content.
 */
package com.evdedor.android.helpers.others;

import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractDubyRequest {

    public static int SUCCESS = 200;
    public static int FILE_NOT_FOUND = 404;
    public static int INTERNAL_SERVER_ERROR = 500;
    public static int INTERNET_CONNECTION_ERROR = 0;

    public interface CallBack {
        void run(Integer statusCode, String body);
    }

    public interface JSONCallBack {
        void run(Integer statusCode, JSONObject json);
    }

    public void start(Map<String, ?> params, CallBack callBack) {
        callBack.run(0, "");
    }

    public void start(Map<String, ?> params, JSONCallBack callBack) {
        callBack.run(0, new JSONObject());
    }
}
