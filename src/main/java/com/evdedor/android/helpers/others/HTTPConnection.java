package com.evdedor.android.helpers.others;

import com.evdedor.android.helpers.utils.DBFileManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET on a background thread. The callback runs on that thread, so UI work must be posted.
 */
public class HTTPConnection {

    public interface AjaxCallback {
        /**
         * status is the HTTP code with the response body, or 0 with "" when no answer came.
         */
        void run(int status, String body);
    }

    private final AjaxCallback mCallback;

    public HTTPConnection(AjaxCallback callback) {
        mCallback = callback;
    }

    /**
     * Spaces in the url (e.g. a typed address) are sent as %20.
     */
    public void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        DBFileManager.copy(in, out);
                        in.close();
                    }
                    body = out.toString("UTF-8");
                    status = code;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
                if (mCallback != null) mCallback.run(status, body);
            }
        }).start();
    }
}
