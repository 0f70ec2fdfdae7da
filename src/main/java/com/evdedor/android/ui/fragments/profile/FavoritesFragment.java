/*
 * Shows a paged grid of a user's favorite dubies and lets the user remove one by long-pressing it.
 * The view is built only once, on the first onViewCreated, and then loadUserDubies fetches page 0.
 * Scrolling to the bottom advances the page and fetches again, appending into the shared dubies
 * list that the adapter also holds. Every response checks the loadGeneration it was started with,
 * so that onResume can discard requests still in flight when it clears the list and reloads from
 * page 0. The isLoading and loadMore flags together keep at most one request in flight and stop
 * paging once a short page arrives.
 */
package com.evdedor.android.ui.fragments.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightGridView;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBDuby;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.evdedor.android.ui.adapters.others.UUserProfileDubiesAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends DBTabBaseFragment implements AdapterView.OnItemLongClickListener{
    /**
     * Passed to the favorites request to choose whose favorites are listed; null until a caller
     * assigns it.
     */
    public String userId = null;
    /**
     * When a caller sets this before the fragment resumes, onResume clears the list and refetches
     * from page 0.
     */
    public boolean reloadOnResume = false;

    ExpandableHeightGridView dubyGV;
    UUserProfileDubiesAdapter dubyAdapter;
    ProgressBar pBar;

    List<LLandingArrayAdapter.Duby> dubies;
    /**
     * isLoading blocks overlapping requests; loadMore turns false once a response holds fewer than
     * 17 items, which stops further paging.
     */
    boolean isLoading = false, loadMore = true;
    /**
     * Zero-based page index sent with each request; the scroll listener increments it before it
     * loads.
     */
    int page = 0;
    /**
     * Bumped when the list is reset, so responses to requests made before the reset are ignored.
     */
    int loadGeneration = 0;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_favorites;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Skip initialization if it has already run
        if (mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "FavoritesImage";
        initViews();
    }

    private void initViews() {
        mView.findViewById(R.id.view_favorites_buts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mThis.popFragment();
            }
        });

        pBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        pBar.setVisibility(View.GONE);

        dubyGV = (ExpandableHeightGridView) mView.findViewById(R.id.duby_gridview);
        dubyGV.setFocusable(false);
        dubyGV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The first and last visible positions are recorded on the adapter when a touch
                // scroll begins; an idle state stores the first visible position, clears
                // isScrolling and refreshes the grid, and every other state marks the adapter as
                // scrolling.
                if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == i){
                    dubyAdapter.lastFirstVisibleItem = dubyGV.getFirstVisiblePosition();
                    dubyAdapter.lastVisibleItem = dubyGV.getLastVisiblePosition();
                }

                if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == i){
                    dubyAdapter.firstVisibleItem = dubyGV.getFirstVisiblePosition();
                    dubyAdapter.isScrolling = false;
                    dubyAdapter.notifyDataSetChanged();
                }
                else{
                    dubyAdapter.isScrolling = true;
                }
            }

            int preLast = 0;

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                if(i1 == 0){
                    return;
                }
                final int lastItem = i + i1;

                if(lastItem == i2){
                    // The page is advanced only when a request is actually allowed, so repeated
                    // scroll callbacks at the bottom cannot skip a page.
                    if(!isLoading && loadMore){
                        page++;
                        loadUserDubies();
                    }
                    preLast = lastItem;
                }
            }
        });
        dubyGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBFragmentHelper.pushDubyDetail(mThis, new DBDuby(dubies.get(position)));
            }
        });

        dubyGV.setOnItemLongClickListener(this);

        // The fragment and the adapter share this one list, so appends and removals made here show
        // up after notifyDataSetChanged.
        dubies = new ArrayList<>();
        dubyAdapter = new UUserProfileDubiesAdapter(mThis, dubies);
        dubyGV.setAdapter(dubyAdapter);

        loadUserDubies();
    }

    public void loadUserDubies() {
        if(isLoading || !loadMore){
            return;
        }
        isLoading = true;
        // The generation is captured now so that the callback can tell whether onResume reset the
        // list while this request was pending.
        final int generation = loadGeneration;

        // The spinner is shown for the request and hidden in the callback before the body is
        // parsed.
        pBar.setVisibility(View.VISIBLE);
        DubyRequest.loadUserFavoriteDubies(mThis, userId, page, 20, new AbstractDubyRequest.CallBack() {
            @Override
            public void run(Integer responseCode, String responseBody) {
                if(generation != loadGeneration){
                    return;
                }
                try {
                    pBar.setVisibility(View.GONE);
                }catch (Exception e){e.printStackTrace();}

                try {
                    JSONArray arrFavoriteDubies = new JSONObject(responseBody).getJSONArray("result");
                    int cntFavoriteDubies = arrFavoriteDubies.length();
                    // A page of 20 is requested, but any response of 17 or more items still counts
                    // as a full page, so paging continues.
                    loadMore = cntFavoriteDubies >= 17;
                    if(cntFavoriteDubies == 0){
                        isLoading = false;
                        return;
                    }

                    for(int i = 0; i < cntFavoriteDubies; i++){
                        try {
                            // Each element is re-parsed from its string form. A bad element is
                            // logged and skipped, so the rest of the page still loads.
                            JSONObject joFavorite = new JSONObject(arrFavoriteDubies.getString(i));
                            LLandingArrayAdapter.Duby duby = LLandingArrayAdapter.Duby.fromJSON(joFavorite);
                            duby.set("relationshipId", joFavorite.getString("relationshipId"));
                            dubies.add(duby);
                        }
                        catch (Exception e){Logger.write(e);}
                    }

                    dubyAdapter.setItems(dubies);
                    dubyAdapter.notifyDataSetChanged();
                    isLoading = false;
                } catch (JSONException e) {
                    Logger.write(e);
                    // Step back so the next scroll requests the failed page again.
                    page--;
                }
                isLoading = false;
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final LLandingArrayAdapter.Duby duby = dubies.get(position);

        List<String> options = new ArrayList<>();
        options.add(getString(R.string.action_remove_from_favorites));
        options.add(getString(R.string.cancel));

        ListView optionsLV = new ListView(mThis);
        optionsLV.setDivider(
                new GradientDrawable( GradientDrawable.Orientation.RIGHT_LEFT, new int[]{ 0xFFFFFF, 0xFFCCCCCC, 0xFFFFFF}));
        optionsLV.setDividerHeight(1);
        optionsLV.setBackgroundColor(getResources().getColor(R.color.very_dark_green));

        final List<String> myOptions = options;
        optionsLV.setAdapter(new ArrayAdapter<String>(
                    mThis, android.R.layout.simple_spinner_dropdown_item, options) {

                @Override
                public @NonNull
                View getView(int position, View convertView, ViewGroup parent){

                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setTextColor(getResources().getColor(R.color.white));

                    return tv;
                }
            }
        );

        final AlertDialog alertDialog = App.createAlertDialog(mThis, null, null).create();

        optionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int option, long l) {
                // The choice is matched by its label text rather than its index, so it depends on
                // the option labels being distinct.
                if(myOptions.get(option).equals(getString(R.string.action_remove_from_favorites))){
                    DubyRequest.removeFromFavorites(mThis, (String) duby.get("relationshipId"), new AbstractDubyRequest.CallBack() {
                        @Override
                        public void run(Integer responseCode, String responseBody) {
                            if(responseBody.equalsIgnoreCase("ok")){
                                // Removal uses the position captured at the time of the long
                                // press.
                                dubies.remove(position);
                                dubyAdapter.notifyDataSetChanged();
                                App.showToast(mThis, getString(R.string.removed_from_favorites));
                            }
                        }
                    });
                }

                if(myOptions.get(option).equals(getString(R.string.cancel))){

                }

                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(optionsLV);
        alertDialog.show();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging resets to page 0 and the old items are cleared and redrawn before the request. If
        // a request is still in flight, its response is ignored and a new load starts. The flag is
        // cleared so later resumes do not reload.
        if(reloadOnResume){
            loadGeneration++;
            isLoading = false;
            page = 0;
            loadMore = true;
            dubies.clear();
            dubyAdapter.notifyDataSetChanged();

            loadUserDubies();
            reloadOnResume = false;
        }

        DBGATracker.trackScreen("Favorites page");
    }
}
