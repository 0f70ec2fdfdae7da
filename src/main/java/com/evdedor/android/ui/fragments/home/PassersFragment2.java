/*
 * Lists the users returned for one item id, 30 per page, and loads the next page when the list is
 * scrolled to its last row. The first request runs from onResume once dubyId is set and the list
 * is empty. After that, the scroll listener advances page for each later request. Each response
 * adds the ids from its following array to followingIds and turns each result entry into a User
 * appended to the list shared with PassersArrayAdapter. isLoading and loadMore, read by the scroll
 * listener, keep one page in flight and stop paging after a short page.
 */
package com.evdedor.android.ui.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.ExpandableHeightListView;
import com.evdedor.android.models.others.LocationGeo;
import com.evdedor.android.models.others.User;
import com.evdedor.android.ui.adapters.others.PassersArrayAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassersFragment2 extends DBTabBaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Ids are appended on every response and never replaced, so they accumulate across pages.
	 */
	public List<String> followingIds = new ArrayList<>();
	public String dubyId;
	private int page = 0, preLast = 0, buttonId;
	private String searchKey = "", requestHash;
	private ExpandableHeightListView dubyGV;
	private PassersArrayAdapter dubyAdapter;
	private List<Object> dubies = new ArrayList<>();
	private ProgressBar pb;

	private boolean
		isLoading = false,
		loadMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutResId = R.layout.fragment_passers2;
		return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mHasLoaded) return;
        mHasLoaded = true;

        picassoTag = "PassersImage";

        initViews();
    }

    @Override
	public void onResume() {
		super.onResume();

        // onResume follows onViewCreated, so pb and the adapter exist here. The empty-list check
        // keeps a resumed fragment from reloading rows it already has.
        if (dubyId == null)return;
		if (dubies.size() == 0) doSearch();
	}

	private void initViews() {
		pb = (ProgressBar) mView.findViewById(R.id.progress_bar);
		pb.setVisibility(ProgressBar.GONE);

		dubyGV = (ExpandableHeightListView) mView.findViewById(R.id.passers_lv);
		dubyGV.setFocusable(false);
		dubyGV.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					dubyAdapter.lastFirstVisibleItem = dubyGV.getFirstVisiblePosition();

					dubyAdapter.lastVisibleItem = dubyGV.getLastVisiblePosition();
				}

				if (scrollState != SCROLL_STATE_IDLE) {
					dubyAdapter.isScrolling = true;
				} else {
					dubyAdapter.firstVisibleItem = dubyGV.getFirstVisiblePosition();
					dubyAdapter.isScrolling = false;
					dubyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skips the pass with no laid-out rows, where 0 plus 0 would equal an empty total
				// and start a load.
				if (visibleItemCount == 0) return;
				
				int lastItem = firstVisibleItem + visibleItemCount;
				
				// Last row visible: first 25 plus 5 visible equals a total of 30, so page moves to
				// 1 and that page is requested.
				if (lastItem == totalItemCount) {
					
					if (!isLoading && loadMore) {
						page ++;
						doSearch();
					}

					preLast = lastItem;
				}
			}
		});

		dubyAdapter = new PassersArrayAdapter(this, buttonId, dubies, this);
		dubyGV.setAdapter(dubyAdapter);

		mView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mThis.popFragment();
			}
		});
	}

	public void doSearch(String searchKey) {
		this.searchKey = searchKey;
		
		doSearch(true);
	}

	private void doSearch() {	
		doSearch(false);
	}
	
	/**
	 * Has no guard of its own; the scroll listener checks isLoading and loadMore before calling.
	 */
	public void doSearch(final boolean showMsg) {		
		pb.setVisibility(ProgressBar.VISIBLE);
		isLoading = true;
		requestHash = App.generateString(10);
		
		DubyRequest.getPassers(mThis, dubyId, page, 30, new AbstractDubyRequest.CallBack() {
			
			@Override
			public void run(Integer statusCode, String body) {
				pb.setVisibility(ProgressBar.GONE);
				// The spinner and isLoading are reset before the status check, so a failed request
				// does not block further loads.
				isLoading = false;

				if (statusCode != 200) {
					return;
				}

				JSONObject jobjOut;
				JSONArray jarrResult;
				JSONArray jarrFollowing;
				JSONObject jobjTemp;
				
				try {
					jobjOut = new JSONObject(body);
					// A missing following array throws here, and the whole page is dropped.
					jarrFollowing = jobjOut.getJSONArray("following");
					int no = jarrFollowing.length();
					for(int i = 0; i < no; i++){
						followingIds.add(jarrFollowing.getString(i));
					}
					jobjOut = new JSONObject(body);
					
					jarrResult = jobjOut.getJSONArray("result");
					no = jarrResult.length();

					// A page with fewer than 30 entries is the last one.
					if (no < 30) {
						loadMore = false;
					}

					if (no == 0) {

						if(showMsg){
							App.showToast(mThis, "No result returned");
						}

						return;
					}

					for (int i = 0; i < no; i++) {

						try {
							jobjTemp = new JSONObject(jarrResult.getString(i));

							// id and username are required: if either is missing, the outer catch
							// skips this user.
							User _tmp_user = new User();
							_tmp_user.setId(jobjTemp.getString("id"));
							_tmp_user.setUsername(jobjTemp.getString("username"));

							try{
								_tmp_user.setLocation(jobjTemp.getString("location"));
							}
							catch(Exception e){
								e.printStackTrace();
							}

							try{
								_tmp_user.setBiography(jobjTemp.getString("biography"));
							}
							catch(Exception e){
								e.printStackTrace();
							}

							try{
								// influence is read as an int and converted to Long through its
								// string form, so 42 becomes "42" and then 42L. When it is absent
								// or not numeric, it falls back to 0.
								_tmp_user.setInfluence(Long.valueOf(jobjTemp.getInt("influence") + ""));
							}
							catch(Exception e){
								_tmp_user.setInfluence((long)0);
							}

							try{
								// A missing or non-numeric followersCount becomes 0.
								_tmp_user.setFollowers(jobjTemp.getInt("followersCount"));
							}
							catch(Exception e){
								_tmp_user.setFollowers((long) 0);
							}

							try{
								// Both coordinates must be present; otherwise the location stays
								// unset.
								_tmp_user.setLocationGeo(new LocationGeo().withLat(jobjTemp.getDouble("latitude")).withLon(jobjTemp.getDouble("longitude")));
							}
							catch(Exception e){
								e.printStackTrace();
							}

							// A missing profilePicture raises JSONException, which this catch takes,
							// so the user is kept with an empty picture.
							try{
								_tmp_user.setProfilePicture(jobjTemp.getString("profilePicture"));
							} catch(JSONException e){
								_tmp_user.setProfilePicture("");
							}

							dubies.add(_tmp_user);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// setItems gets the same list the adapter was built with.
					dubyAdapter.setItems(dubies);
					dubyAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});

	}

	/**
	 * Empties the shared list and redraws; page, loadMore and followingIds keep their values.
	 */
	public void clear(){
		dubies.clear();
		dubyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
}
