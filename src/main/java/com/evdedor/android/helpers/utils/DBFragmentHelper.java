/*
 * Each push method creates a fresh fragment, fills the public fields that screen reads, and hands
 * it to the tab activity's pushFragment; the variants that return the fragment give the caller
 * that same instance. Only the id-based detail push does work first: it loads the duby from the
 * API behind a loading indicator and, once it arrives, reuses the object-based push.
 */
package com.evdedor.android.helpers.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.activities.DBMainTabActivity;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.fragments.home.DBCommentsFragment;
import com.evdedor.android.ui.fragments.home.DBDubyDetailFragment;
import com.evdedor.android.ui.fragments.home.DBPassersFragment;
import com.evdedor.android.ui.fragments.home.DubyDetailFragment2;
import com.evdedor.android.ui.fragments.home.HashTagFragment;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBDubyAPI;

import java.util.List;

/**
 * Builds a screen, sets its public fields and pushes it onto the current tab. The context must be
 * the DBMainTabActivity; from any other screen nothing is pushed.
 */
public class DBFragmentHelper {

    public static void pushProfile(Context context, String userId) {
        // showMySesh stays false here.
        pushProfile(context, userId, false);
    }

    public static void pushProfile(Context context, String userId, boolean showMySesh) {
        DBProfileFragment fragment = new DBProfileFragment();
        fragment.mUserId = userId;
        fragment.mShowMySesh = showMySesh;
        push(context, fragment);
    }

    public static DBDubyDetailFragment pushDubyDetail(Context context, DBDuby duby) {
        DBDubyDetailFragment fragment = new DBDubyDetailFragment();
        fragment.mDuby = duby;
        push(context, fragment);
        // Returned so the caller can keep a reference to the pushed screen.
        return fragment;
    }

    public static DBDubyDetailFragment pushDubyDetail(Context context, List<DBDuby> dubys, int index) {
        DBDubyDetailFragment fragment = new DBDubyDetailFragment();
        fragment.mDubys = dubys;
        fragment.mDubyIndex = index;
        push(context, fragment);
        return fragment;
    }

    /**
     * The detail screen needs the duby itself, so it is loaded first and pushed only on success.
     */
    public static void pushDubyDetail(final Context context, String dubyId) {
        // The loading indicator is hidden before the error check, so it closes on failure too.
        DBLoading.show(context);
        DBDubyAPI.getDuby(dubyId, new APICallback<DBDuby>() {
            @Override
            public void onCompleted(DBDuby duby, String error) {
                DBLoading.hide();
                // The context must also be a DBBaseActivity for this cast; its handleError decides
                // whether the loaded duby is pushed.
                if (((DBBaseActivity) context).handleError(error))
                    pushDubyDetail(context, duby);
            }
        });
    }

    public static DubyDetailFragment2 pushDubyDetail2(Context context, LLandingArrayAdapter.Duby duby) {
        DubyDetailFragment2 fragment = new DubyDetailFragment2();
        fragment.duby = duby;
        push(context, fragment);
        return fragment;
    }

    public static DubyDetailFragment2 pushDubyDetail2(Context context, List<LLandingArrayAdapter.Duby> dubies, int index) {
        DubyDetailFragment2 fragment = new DubyDetailFragment2();
        // duby is taken from the list, so index must lie inside it: with five items, 0 to 4, else
        // get throws.
        fragment.duby = dubies.get(index);
        fragment.dubies = dubies;
        fragment.dubyIndex = index;
        push(context, fragment);
        return fragment;
    }

    public static DBCommentsFragment pushComments(Context context, DBDuby duby) {
        DBCommentsFragment fragment = new DBCommentsFragment();
        fragment.mDuby = duby;
        push(context, fragment);
        return fragment;
    }

    public static void pushPassers(Context context, String dubyId) {
        DBPassersFragment fragment = new DBPassersFragment();
        // Only the id is passed; the passers screen gets no duby object.
        fragment.mDubyId = dubyId;
        push(context, fragment);
    }

    /**
     * The tag is kept without its '#', e.g. "#abc" and "abc" both open "abc".
     */
    public static void pushHashTag(Context context, String tag) {
        HashTagFragment fragment = new HashTagFragment();
        // Only one leading '#' is removed, so "##a" opens "#a"; a null tag throws here.
        fragment.hashTag = tag.startsWith("#") ? tag.substring(1) : tag;
        push(context, fragment);
    }

    private static void push(Context context, Fragment fragment) {
        // Other contexts drop the fragment without an error or log.
        if (context instanceof DBMainTabActivity)
            ((DBMainTabActivity) context).pushFragment(fragment);
    }
}
