/*
 * Shows a ranked list of either top Dubys or top users, fetched through DBExplorerAPI, with two
 * tab buttons to switch between them. The adapter is built over the same mTopList and mRanks lists
 * that this class fills, so each load only has to refill them and notify the adapter. A tab press
 * clears the list, sets the adapter's mode and starts a request. When the request succeeds,
 * calcRanks writes one rank label per row and skips ranks held in the static mMyStats, which must
 * be set before a load completes.
 */
package com.evdedor.android.ui.activities.explore;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBLiveStats;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.explorer.DBExplorerScoreboardAdapter;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBExplorerAPI;

import java.util.ArrayList;
import java.util.List;

public class DBExplorerScoreboardActivity extends DBBaseActivity implements View.OnClickListener {
	/**
	 * Read only by calcRanks: the users tab uses the rank of element 0, and the Duby tab uses the
	 * ranks of elements 1 onward.
	 */
	public static List<DBLiveStats> mMyStats = null;

	boolean mIsDuby = true;
	List<DBModel> mTopList = new ArrayList<>();
	DBExplorerScoreboardAdapter mAdapter;
	/**
	 * One label per row of mTopList, at the same index; calcRanks keeps the two lists the same
	 * size.
	 */
	List<String> mRanks = new ArrayList<>();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer_scoreboard);

		ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>> ignoreViews = new ArrayList<>();
		ignoreViews.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.rootContainer), StatusBarOverlapHelper.FixNeeded.PADDING));
		requestFullScreen(ignoreViews);

		picassoTag = "ScoreboardImage";

		initViews();
		
		// Opens on the Duby tab and starts the first load.
		onTopButtonPressed(true);
	}
	

	private void initViews() {
		findViewById(R.id.topDubysBtn).setOnClickListener(this);
		findViewById(R.id.topUsersBtn).setOnClickListener(this);
		findViewById(R.id.closeTv).setOnClickListener(this);
		
		// The adapter keeps these list instances, so they must be changed in place and never
		// reassigned.
		mAdapter = new DBExplorerScoreboardAdapter(this, mTopList, mRanks);
		RecyclerView scoreboardRv = (RecyclerView)findViewById(R.id.scoreboardRv);
		scoreboardRv.setHasFixedSize(true);
		scoreboardRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		scoreboardRv.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topDubysBtn:
		case R.id.topUsersBtn:
			onTopButtonPressed(view.getId() == R.id.topDubysBtn);
			break;
		case R.id.closeTv:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void onTopButtonPressed(boolean isTopDubys) {
		mIsDuby = isTopDubys;

		findViewById(R.id.topDubysBtn).setSelected(isTopDubys);
		findViewById(R.id.topUsersBtn).setSelected(!isTopDubys);
		
		findViewById(R.id.topDubysHeaderLl).setVisibility(isTopDubys ? View.VISIBLE : View.GONE);
		findViewById(R.id.topUsersHeaderLl).setVisibility(isTopDubys ? View.GONE : View.VISIBLE);
		
		// The mode is set before the notify below, so rows bind in the new mode.
		mAdapter.mIsDuby = mIsDuby;
		// The old rows vanish at once while the request runs; mRanks is rebuilt later by
		// calcRanks.
		mTopList.clear();
		mAdapter.notifyDataSetChanged();
		
		loadTopList();
	}
	
	
	private void loadTopList() {
		DBLoading.show(this);
		String apiKey = mIsDuby ? "topDubys" : "topUsers";
		DBExplorerAPI.callApi(apiKey, null, new APICallback<DBModel>() {
			@Override
			public void onCompleted(List<DBModel> list, String error) {
				DBLoading.hide();
				
				if (handleError(error)) {
					// Appends to the list that onTopButtonPressed emptied, and then builds labels
					// to match it.
					mTopList.addAll(list);
					calcRanks();

					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	

	private void calcRanks() {
		mRanks.clear();
		
		List<Integer> myRanks = new ArrayList<>();
		if (!mIsDuby) {
			// This needs at least one element in mMyStats, otherwise get(0) throws.
			myRanks.add(mMyStats.get(0).rank);
		} else {
			for (int i = 1; i < mMyStats.size(); i++)
				myRanks.add(mMyStats.get(i).rank);
		}
		
		// Each row gets the next rank not in myRanks. With myRanks {2} and three rows, the labels
		// are 1st, 3rd, 4th.
		int cur_rank = 1, cur_index = 0;
		while (cur_index < mTopList.size()) {
			if (myRanks.contains(cur_rank)) {
				cur_rank ++;
				continue;
			}

			mRanks.add(getRankStr(cur_rank));

			cur_rank ++;	//	Moving to next rank
			cur_index ++;	//	Is DB model added
		}
	}
	
	/**
	 * Ordinal suffix. Ranks whose last two digits are 10 to 19 take "th" (11 -> "11th",
	 * 112 -> "112th"); otherwise the last digit decides (21 -> "21st", 23 -> "23rd").
	 */
	private String getRankStr(int rank) {
		int left = rank % 10;
		// This is the tens digit: 112 gives 1, so the method returns "112th".
		int overflow = (rank / 10) % 10;

		if (overflow == 1)
			return rank + "th";
		
		switch (left) {
		case 1: return rank + "st";
		case 2: return rank + "nd";
		case 3: return rank + "rd";
		default: return rank + "th";
		}
	}
}
