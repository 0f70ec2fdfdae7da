// Stand-in for the ActionSheet library (com.baoyz.actionsheet), not served here. A dialog at the
// bottom of the screen with one button per title and a cancel button, built in code.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private final String mTag;
    private boolean mCancel = true;

    private ActionSheet(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * The fragment manager is ignored: this stub shows a plain Dialog built in code, while the
     * library's ActionSheet is a Fragment that it adds through that manager, so the tag here is
     * only the value given to setTag.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mCancelButtonTitle;
        private boolean mCancelableOnTouchOutside;
        private String mTag;
        private ActionSheetListener mListener;
        private String[] mOtherButtonTitles = new String[0];

        Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        /**
         * A title button reports onOtherButtonClick, then onDismiss(false). The cancel button,
         * back or a touch outside report onDismiss(true).
         */
        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet(mTag);
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < mOtherButtonTitles.length; i++) {
                final int index = i;
                addButton(layout, mOtherButtonTitles[i]).setOnClickListener(v -> {
                    sheet.mCancel = false;
                    mListener.onOtherButtonClick(sheet, index);
                    dialog.dismiss();
                });
            }
            addButton(layout, mCancelButtonTitle).setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
            dialog.setOnDismissListener(d -> mListener.onDismiss(sheet, sheet.mCancel));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return sheet;
        }

        private Button addButton(LinearLayout layout, String title) {
            Button button = new Button(mContext);
            button.setText(title);
            button.setAllCaps(false);
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return button;
        }
    }
}
