/*
 * Shows a grid of the locally saved entries, loaded once from DBSaveManager in onCreate. Tapping a
 * tile copies its image, video path and slot number into the static fields of DBCreateDubyActivity
 * and opens that screen. The static self points at the live instance so that a successful post can
 * finish this screen; onDestroy clears it.
 */
package com.evdedor.android.ui.activities.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBSaveManager;
import com.evdedor.android.helpers.utils.StatusBarOverlapHelper;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.adapters.DBSavedDubysAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBSavedDubysActivity extends DBBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so other screens see null once this one is gone.
     */
    public static DBSavedDubysActivity self = null;

    List<HashMap<String, Object>> mSavedDubys;
    DBSavedDubysAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_dubys);

        self = this;

        {
            List<Pair<View, StatusBarOverlapHelper.FixNeeded>> viewsToFix =
                    new ArrayList<Pair<View, StatusBarOverlapHelper.FixNeeded>>();
            viewsToFix.add(new Pair<View, StatusBarOverlapHelper.FixNeeded>(findViewById(R.id.rootContainer),
                    StatusBarOverlapHelper.FixNeeded.PADDING));
            requestFullScreen(viewsToFix);
        }

        // Read once here and passed to the adapter; nothing in this class reloads the list when
        // the screen returns.
        this.mSavedDubys = DBSaveManager.getSavedDubys();

        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        self = null;
    }

    /*
    Init views
     */

    private void initViews() {
        findViewById(R.id.saved_dubys_backIv).setOnClickListener(this);

        this.mAdapter = new DBSavedDubysAdapter(this, this.mSavedDubys);
        GridView gv = findViewById(R.id.saved_dubys_gv);
        gv.setAdapter(this.mAdapter);
        gv.setScrollingCacheEnabled(false);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile position indexes the same list the adapter was given; the entries are
                // read under the keys "image", "video" and "num".
                HashMap<String, Object> map = DBSavedDubysActivity.this.mSavedDubys.get(position);
                DBCreateDubyActivity.mPhoto = (Bitmap) map.get("image");
                DBCreateDubyActivity.mVideoPath = (String) map.get("video");
                // The stored Integer is unboxed, so an entry without "num" would throw here.
                DBCreateDubyActivity.mSavedNum = (Integer) map.get("num");

                DBActivityHelper.pushActivity(DBSavedDubysActivity.this, DBCreateDubyActivity.class);
            }

        });
    }

    /*
    Handle user's actions
     */

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.saved_dubys_backIv) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        DBActivityHelper.popActivity(this);
    }
}
