/*
 * Builds the settings menu as a flat list of thirteen titles in which three indexes act as section
 * headers, and hands both lists to DBOptionsAdapter with this fragment as the click listener.
 * onClick handles the back button first, then reads the clicked view's String tag as a row index
 * and dispatches on it: rating, sharing, opening social pages, emailing support, pushing the
 * notification, about or password screens, or logging out. The header indexes have no case, so
 * clicks on them do nothing.
 */
package com.evdedor.android.ui.fragments.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.android.R;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.ui.adapters.DBOptionsAdapter;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBOptionsFragment extends DBTabBaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    // option rows and the indexes of the section header rows
    private List<String> mOptions = new ArrayList<>();
    private List<Integer> mSectionIndexes = new ArrayList<>();

    // ************************************************************************************
    // ** O V E R R I D E   M E T H O D S
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_options;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (mHasLoaded)
            return;

        mHasLoaded = true;

        initViews();
    }

    // ************************************************************************************
    // ** U S E R   A C T I O N   E V E N T S
    // ************************************************************************************

    private void initViews() {

        // add data
        String[] data = new String[]{
                "Rate Duby", "Share Duby", "Manage Notifications",
                "Follow Duby", "Instagram", "Twitter", "Facebook",
                "Support", "Email the Duby Team",
                "About Duby",
                "Account", "Change Password", "Logout"
        };
        // Indexes 3, 7 and 10 are "Follow Duby", "Support" and "Account", the titles that head the
        // social, support and account groups; changing data means shifting these and the onClick
        // cases together.
        Integer[] indexes = new Integer[]{3, 7, 10};
        // The lists are filled only here, and the mHasLoaded guard keeps this from running twice
        // and duplicating rows.
        Collections.addAll(mOptions, data);
        Collections.addAll(mSectionIndexes, indexes);


        mRecyclerView = (RecyclerView) mView.findViewById(R.id.options_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mThis, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The fragment itself is passed as the click listener, so row clicks arrive in onClick
        // below.
        DBOptionsAdapter adapter = new DBOptionsAdapter(mThis, mOptions, mSectionIndexes, this);
        mRecyclerView.setAdapter(adapter);

        mView.findViewById(R.id.options_backIv).setOnClickListener(this);
    }

    // ************************************************************************************
    // ** O N - C L I C K   L I S T E N E R
    // ************************************************************************************
    @Override
    public void onClick(View v) {

        // The back button is handled before any tag is read, so that view needs no tag.
        if (v.getId() == R.id.options_backIv) {
            mThis.popFragment();
            return;
        }

        // Every other clicked view must carry a String tag; a null tag would throw on isEmpty and
        // a non-numeric one in Integer.valueOf, while an empty tag is ignored.
        String tagStr = (String) v.getTag();
        if (tagStr.isEmpty())
            return;

        int tag = Integer.valueOf(tagStr);
        // Cases follow positions in data: for example tag 9 is "About Duby" and pushes
        // DBAboutFragment, and tag 11 is "Change Password" and pushes DBResetPwdFragment.
        switch (tag) {
            case 0:            // rate duby
                openPlayStore();
                break;
            case 1:            // share duby
                shareDuby();
                break;
            case 2:            // manage notification
                mThis.pushFragment(new DBManageNotifsFragment());
                break;
            case 4:            // instagram duby
                DBActivityHelper.openURL(mThis, "http://instagram.com/exampleapp");
                break;
            case 5:            // twitter duby
                DBActivityHelper.openURL(mThis, "https://twitter.com/exampleapp");
                break;
            case 6:            // facebook duby
                DBActivityHelper.openURL(mThis, "https://www.facebook.com/exampleapp");
                break;
            case 8:            // email duby
                DBActivityHelper.sendEmail(mThis, "support@app.example");
                break;
            case 9:            // about duby
                mThis.pushFragment(new DBAboutFragment());
                break;
            case 11:           // reset password
                mThis.pushFragment(new DBResetPwdFragment());
                break;
            case 12:           // logout
                DBActivityHelper.doLogOut(mThis);
                break;
            default:
                break;
        }
    }

    // ************************************************************************************
    // ** E V E N T   H A N D L E R S
    // ************************************************************************************

    // open play store
    private void openPlayStore() {

        // The running app's package name is used as the store listing id.
        String appPackageName = mThis.getPackageName();
        try {
            // First tries the store app's market scheme; if no activity handles it, the
            // ActivityNotFoundException branch opens the web listing for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    // share duby
    private void shareDuby() {

        // Sends a plain-text subject and message through a system chooser, so the user picks the
        // target app each time.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Duby");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this cool app: https://play.google.com/store/apps/details?id=com.evdedor.android");
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
}
