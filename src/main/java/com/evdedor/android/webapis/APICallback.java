/*
 * Gives empty default bodies for all three completion methods, so a subclass overrides only the
 * form its request reports.
 */
package com.evdedor.android.webapis;

import java.util.List;

public abstract class APICallback<T> implements APICallbackInterface<T> {

    @Override
    public void onCompleted(T result, String error) {

    }

    @Override
    public void onCompleted(String error) {

    }

    @Override
    public void onCompleted(List<T> result, String error) {

    }
}
