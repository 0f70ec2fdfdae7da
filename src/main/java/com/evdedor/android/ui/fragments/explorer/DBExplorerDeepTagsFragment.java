/*
 * Shows a titled grid built from one call that returns both dubys and related hashtags, and opens
 * a hashtag's duby list on tap. loadData fills mDubys and mHashtags from the "dubys" and
 * "hashtags" entries of the result map. The item click turns the hashtag at the tapped position
 * into a new DBExplorerDeepDubysFragment that reuses mQueryApi.
 */
package com.evdedor.android.ui.fragments.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.adapters.explorer.DBExplorerDeepTagsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View dubys of tag and related tags
 */
public class DBExplorerDeepTagsFragment extends DBTabBaseFragment implements View.OnClickListener {
    /**
     * Must be set before the view is created; mQueryApi is also handed on to every hashtag
     * fragment opened from here.
     */
    public String mTitle;
    public String mQueryApi;
    private List<DBDuby> mDubys = new ArrayList<>();
    private List<String> mHashtags = new ArrayList<>();
    private DBExplorerDeepTagsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_explorer_deep_tags;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup and loading run only on the first view creation.
        if (mHasLoaded) {
            return;
        }
        mHasLoaded = true;
        picassoTag = "ExplorerDeepTags";

        initViews();
        loadData();
    }

    private void initViews() {
        mView.findViewById(R.id.explorer_deep_tags_back_iv).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.explorer_deep_tags_title_tv)).setText(mTitle);

        mAdapter = new DBExplorerDeepTagsAdapter(this, mDubys, mHashtags);
        GridView gv = mView.findViewById(R.id.explorer_deep_tags_gv);
        gv.setFocusable(false);
        gv.setScrollingCacheEnabled(false);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The tapped position indexes mHashtags: "travel" becomes the title "#travel",
                // which the dubys fragment strips back to "travel" as its hashtag argument.
                String tagName =  "#" + mHashtags.get(position);
                DBExplorerDeepDubysFragment fragment = new DBExplorerDeepDubysFragment();
                fragment.mQueryApi = mQueryApi;
                fragment.mTitle = tagName;
                mThis.pushFragment(fragment);
            }
        });
    }

    private void loadData() {
        DBLoading.show(mThis);
        DBExplorerAPI.callTagApi(mQueryApi, new APICallback<HashMap>() {
            @Override
            public void onCompleted(HashMap hashMap, String error) {
                // Hidden before the error check so the spinner goes away on either outcome.
                DBLoading.hide();
                if (handleError(error)) {
                    // The map values are cast unchecked, so "dubys" must hold DBDuby items and
                    // "hashtags" strings; results are appended to the lists, not swapped in.
                    mDubys.addAll((List<DBDuby>) hashMap.get("dubys"));
                    mHashtags.addAll((List<String>) hashMap.get("hashtags"));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.explorer_deep_tags_back_iv:
                mThis.popFragment();
                break;
        }
    }
}
