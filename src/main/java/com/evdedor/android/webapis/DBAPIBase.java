package com.evdedor.android.webapis;

import com.parse.ParseException;

class DBAPIBase {

    /**
     * Shared by all calls. Each checkError overwrites it, so read it right after the check that
     * set it.
     */
    public static String errMsg;

    /**
     * When found any exception, log the error.
     * @param e Error
     * @return Boolean
     */
    static Boolean checkError(ParseException e) {
        // Reset before every check, so after a successful call errMsg is "". Callers pass it
        // straight to onCompleted as the success marker.
        errMsg = "";
        if (e != null) {
            handleParseError(e);
        }
        return e != null;
    }

    /**
     * Maps the Parse error code to a message stored in errMsg.
     * @param e Error
     */
    private static void handleParseError(ParseException e) {
        e.printStackTrace();
        // Only these listed codes get a fixed message. Any other code keeps the exception's own
        // text.
        switch (e.getCode()) {
            case 100:
                errMsg = "Connection failed.";
                break;
            case 209:
            case 208:
            case 251:
                errMsg = "invalid session";
                break;
            default:
                errMsg = e.getMessage();
        }
    }
}
