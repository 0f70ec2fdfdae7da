/*
 * Declares three completion forms: error only, a single result with an error, or a result list
 * with an error.
 */
package com.evdedor.android.webapis;

import java.util.List;

interface APICallbackInterface<T> {
    void onCompleted(T result, String error);

    void onCompleted(String error);

    void onCompleted(List<T> result, String error);
}
