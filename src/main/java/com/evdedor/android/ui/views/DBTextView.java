/*
 * A text view that swaps the system font for the app's DBFont faces based on its style.
 * setSpanText makes each #word and @word clickable. Hashtags open a hashtag screen through
 * DBFragmentHelper. Mentions look up the user by username with a loading indicator and open their
 * profile.
 */
package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBTextView extends AppCompatTextView {

    private Context mContext;

    public DBTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBTextView(Context context) {
        super(context);
        init(context);
    }

    // Initialization

    private void init(Context context) {
        mContext = context;
        // The style comes from the typeface set by XML attributes during construction.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        // Bold maps to DBFont.Bold and italic to DBFont.Light; bold-italic and everything else use
        // Regular.
        if(style == Typeface.BOLD) {
            setTypeface(DBFont.Bold);
        } else if(style == Typeface.ITALIC) {
            setTypeface(DBFont.Light);
        } else {
            setTypeface(DBFont.Regular);
        }
    }

    // State Changing Methods

    public void setSpanText(String txt) {

        SpannableString spanTxt = new SpannableString(txt);

        ArrayList<int[]> hashtags = getSpanPoss(txt, '#');
        ArrayList<int[]> users = getSpanPoss(txt, '@');

        setSpans(spanTxt, hashtags);
        setSpans(spanTxt, users);
        // LinkMovementMethod is what routes taps to the clickable spans; a highlight colour of 0
        // hides the tap highlight.
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.setHighlightColor(0);

        setText(spanTxt);
    }

    /**
     * Returns [start, end) pairs for the marker followed by word characters (letters, digits,
     * underscore). Example: "hi #fun" gives [3, 7].
     */
    private ArrayList<int[]> getSpanPoss(String txt, char c) {

        ArrayList<int[]> spans = new ArrayList<>();
        String pattern = "" + c + "\\w+";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(txt);
        while(m.find()) {
            spans.add(new int[] {m.start(), m.end()});
        }

        return spans;
    }

    private void setSpans(SpannableString txt, ArrayList<int[]> spans) {

        for(int i=0;i<spans.size();i++) {

            int start = spans.get(i)[0];
            int end = spans.get(i)[1];

            // Each match gets its own span, because onClick finds the tapped text from the span's
            // own bounds.
            MySpan span = new MySpan(mContext);
            txt.setSpan(span, start, end, 0);
        }
    }

    // Inner Classes

    private class MySpan extends ClickableSpan {

        Context mContext;

        MySpan(Context context) {
            mContext = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The final colour is DBColor.Green; skipping super also skips ClickableSpan's default
            // link colour and underline.
            ds.setARGB(0xff, 0, 0, 0);
            ds.setColor(DBColor.Green);
        }

        @Override
        public void onClick(View widget) {

            Spanned s = (Spanned)((TextView)widget).getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);

            // The first character decides the kind, and the rest is the tag or username without
            // the marker.
            String type = s.subSequence(start, start + 1).toString();

            String txt = s.subSequence(start + 1, end).toString();

            if(type.equals("#")) {
                DBFragmentHelper.pushHashTag(mContext, txt);
            } else {
                DBLoading.show(mContext);
                DBUserAPI.loadUserWithUsername(txt, new APICallback<DBUser>() {
                    @Override
                    public void onCompleted(DBUser user, String error) {

                        // The loading indicator shown before the request is hidden when the
                        // callback returns; a profile opens only when the user id is non-empty.
                        DBLoading.hide();
                        if(!user.id.isEmpty())
                            DBFragmentHelper.pushProfile(MySpan.this.mContext, user.id);
                    }
                });
            }
        }
    }
}
