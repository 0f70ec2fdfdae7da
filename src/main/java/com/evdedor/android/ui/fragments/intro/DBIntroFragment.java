/*
 * Inflates the intro layout and routes each of its two buttons, through one shared listener, to
 * the matching screen of the host activity.
 */
package com.evdedor.android.ui.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evdedor.android.R;
import com.evdedor.android.ui.activities.intro.DBIntroActivity;
import com.evdedor.android.ui.fragments.DBBaseFragment;

/**
 * First screen of DBIntroActivity, over its video: Log In and Sign Up buttons that open the
 * matching screens of the host.
 */
public class DBIntroFragment extends DBBaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.intro_loginBtn).setOnClickListener(mClickListener);
        view.findViewById(R.id.intro_signupBtn).setOnClickListener(mClickListener);
    }

    /**
     * Created with the fragment, so it exists before onViewCreated attaches it; the casts inside
     * require the host to be a DBIntroActivity, else a ClassCastException.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.intro_loginBtn:
                    ((DBIntroActivity) getActivity()).moveToLogIn();
                    break;
                case R.id.intro_signupBtn:
                    ((DBIntroActivity) getActivity()).moveToSignUp1();
                    break;
            }
        }
    };
}
