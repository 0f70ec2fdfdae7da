/*
 * Lets the user post a text tip for mUserId. The Add button trims the text and ignores it if it is
 * empty. Otherwise it shows the loading indicator and calls DBBizAPI.addTip. If handleError
 * accepts the result, an alert confirms the post, and its OK button pops the fragment.
 */
package com.evdedor.android.ui.fragments.biz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.ui.fragments.DBTabBaseFragment;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBBizAPI;

public class DBBizAddTipFragment extends DBTabBaseFragment {

    /**
     * Sent to DBBizAPI.addTip as is, so the caller has to set it before the user taps Add.
     */
    public String mUserId;

    private EditText mTextEt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayoutResId = R.layout.fragment_biz_add_tip;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners are attached only once while mHasLoaded stays true.
        if (mHasLoaded) return;
        mHasLoaded = true;

        initViews();
    }

    private void initViews() {

        mTextEt = (EditText) mView.findViewById(R.id.biz_add_tip_textEt);

        //back button
        mView.findViewById(R.id.biz_new_tip_backIv).setOnClickListener(mClickListener);

        //add button
        mView.findViewById(R.id.biz_add_tip_addBtn).setOnClickListener(mClickListener);
    }

    /**
     * A single listener serves both buttons and picks the action by view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.biz_new_tip_backIv:
                    mThis.popFragment();
                    break;
                case R.id.biz_add_tip_addBtn:
                    onAddBtn_Pressed();
                    break;
            }
        }
    };

    private void onAddBtn_Pressed() {

        String text = mTextEt.getText().toString().trim();
        // Empty or whitespace-only text is dropped without any message and without sending a
        // request.
        if (text.isEmpty()) return;

        DBLoading.show(mThis);
        DBBizAPI.addTip(mUserId, text, new APICallback() {
            @Override
            public void onCompleted(String errorString) {
                // The loading indicator is hidden before the result is checked, so it closes on
                // both success and error.
                DBLoading.hide();

                if (handleError(errorString)) {

                    // The fragment is popped only when the user taps OK, so the form stays visible
                    // until the success message is acknowledged.
                    DBAlert.show(mThis, "Successfully posted.", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            mThis.popFragment();
                        }
                    });
                }
            }
        });
    }
}
