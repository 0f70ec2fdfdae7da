/*
 * Lets the current user turn four notification kinds on or off: follows, comments, featured items
 * and messages. The switch states start from the flags on the DBUser returned by getCurUser. Each
 * toggle writes the new value both to that object and to the Parse current user under a matching
 * key, then saves in the background without waiting for the result. At setup and after every
 * handled toggle, an "OFF" label is shown for each disabled kind and hidden for each enabled one.
 */
package com.evdedor.android.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.parse.ParseUser;

public class DBManageNotifsFragment extends DBTabBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // ************************************************************************************
    // ** M Y   V I E W S
    // ************************************************************************************
    LinearLayout mContentLL;

    Switch mFollowSt;

    Switch mCommentSt;

    Switch mFeaturedSt;

    Switch mMessageSt;

    // ************************************************************************************
    // ** I N I T
    // ************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_manage_notifications;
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

    // initialize views
    private void initViews() {

        mView.findViewById(R.id.manage_notifications_backIv).setOnClickListener(this);

        mContentLL = (LinearLayout) mView.findViewById(R.id.manage_notifications_contentLL);
        mFollowSt = (Switch) mView.findViewById(R.id.manage_notifications_followSt);
        mCommentSt = (Switch) mView.findViewById(R.id.manage_notifications_commentSt);
        mFeaturedSt = (Switch) mView.findViewById(R.id.manage_notifications_featuredSt);
        mMessageSt = (Switch) mView.findViewById(R.id.manage_notifications_messageSt);
        // Listeners are attached before the initial setChecked calls, so any switch whose state
        // changes here also goes through onCheckedChanged.
        mFollowSt.setOnCheckedChangeListener(this);
        mCommentSt.setOnCheckedChangeListener(this);
        mFeaturedSt.setOnCheckedChangeListener(this);
        mMessageSt.setOnCheckedChangeListener(this);

        DBUser curUser = DBUser.getCurUser();
        mFollowSt.setChecked(curUser.notifyFollow);
        mCommentSt.setChecked(curUser.notifyComment);
        mFeaturedSt.setChecked(curUser.notifyFeatured);
        mMessageSt.setChecked(curUser.notifyMessage);
        // The labels are synced once from the stored flags so they match the switches on first
        // display.
        setOFFsVisibleState();
    }

    // ************************************************************************************
    // ** ON CLICK LISTENER
    // ************************************************************************************

    // implement View.OnClickListener
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.manage_notifications_backIv:
                mThis.popFragment();
                break;
            default:
                break;
        }
    }

    // implement CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // key stays empty when no known switch id matches, and the check below uses that to skip
        // saving.
        String key = "";
        DBUser curUser = DBUser.getCurUser();
        switch (buttonView.getId()) {
            case R.id.manage_notifications_followSt:
                key = "notifyFollow";
                // Each case updates the local flag as well as choosing the Parse key, because
                // setOFFsVisibleState reads the local flags, not the switches.
                curUser.notifyFollow = isChecked;
                break;
            case R.id.manage_notifications_commentSt:
                key = "notifyComment";
                curUser.notifyComment = isChecked;
                break;
            case R.id.manage_notifications_featuredSt:
                key = "notifyFeatured";
                curUser.notifyFeatured = isChecked;
                break;
            case R.id.manage_notifications_messageSt:
                key = "notifyMessage";
                curUser.notifyMessage = isChecked;
                break;
            default:
                break;
        }

        if (key.isEmpty())
            return;

        // Each key matches the field set above; for example the follow switch writes notifyFollow
        // on both objects.
        ParseUser user = ParseUser.getCurrentUser();
        user.put(key, isChecked);
        // The save runs in the background and its result is not checked; the local flag has
        // already changed either way.
        user.saveInBackground();

        setOFFsVisibleState();
    }

    // ************************************************************************************
    // ** M Y   C U S T O M   M E T H O D S
    // ************************************************************************************

    // Show the "OFF" label of each disabled notification
    private void setOFFsVisibleState() {

        DBUser curUser = DBUser.getCurUser();
        // The order follow, comment, featured, message must match the label tags OFF0 to OFF3;
        // with only comments off, index 1 is false and the view tagged OFF1 becomes visible.
        boolean[] flags = new boolean[] {
            curUser.notifyFollow, curUser.notifyComment, curUser.notifyFeatured, curUser.notifyMessage
        };

        // The bound of 4 equals the length of flags; a new notification kind needs a new flag, a
        // new tagged label and a larger bound.
        for (int i = 0; i < 4; ++i) {
            // Each label must exist under mContentLL with its exact tag, otherwise findViewWithTag
            // yields null and this call throws.
            mContentLL.findViewWithTag("OFF" + i).setVisibility(flags[i] ? View.GONE : View.VISIBLE);
        }
    }
}
