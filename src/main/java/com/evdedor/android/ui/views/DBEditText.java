package com.evdedor.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.evdedor.android.helpers.defaults.DBColor;
import com.evdedor.android.helpers.defaults.DBFont;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText in the DB fonts that colours #hashtags, @mentions and links while typing (the same
 * markers DBTextView.setSpanText links), reports the IME back key, and can refuse new lines.
 */
public class DBEditText extends AppCompatEditText {

    private static final Pattern HMLPattern = Pattern.compile("[#@]\\w+|" + Patterns.WEB_URL.pattern());

    private OnKeyPreImeListener mOnKeyPreImeListener;
    private boolean mDisableEnter = false;

    public DBEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DBEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        int style = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();
        if (style == Typeface.BOLD) {
            setTypeface(DBFont.Bold);
        } else if (style == Typeface.ITALIC) {
            setTypeface(DBFont.Light);
        } else {
            setTypeface(DBFont.Regular);
        }
    }

    // State Changing Methods

    /**
     * Called from onTextChanged. Words before the edited one keep their colour, so only the text
     * from the start of the word at start onward is coloured again.
     */
    public void highlightHML(CharSequence s, int start) {
        if (!(s instanceof Spannable))
            return;
        Spannable text = (Spannable) s;

        int from = Math.max(0, Math.min(start, text.length()));
        while (from > 0 && !Character.isWhitespace(text.charAt(from - 1)))
            from--;

        for (HMLSpan span : text.getSpans(from, text.length(), HMLSpan.class))
            text.removeSpan(span);

        Matcher m = HMLPattern.matcher(text);
        m.region(from, text.length());
        while (m.find()) {
            text.setSpan(new HMLSpan(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
        mOnKeyPreImeListener = listener;
    }

    /**
     * With enter disabled the keyboard shows its action key instead of a new-line key, and a
     * hardware enter key is ignored.
     */
    public void setDisableEnter(boolean disable) {
        mDisableEnter = disable;
    }

    // Overrides

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key closes the keyboard; the listener hears of it once, when the key goes up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnKeyPreImeListener != null)
            mOnKeyPreImeListener.closeSearch();
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (mDisableEnter) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            if ((outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED)
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        return connection;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDisableEnter && keyCode == KeyEvent.KEYCODE_ENTER)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // Inner Classes

    public interface OnKeyPreImeListener {
        void closeSearch();
    }

    /**
     * Own span class, so highlightHML removes only the colours it set.
     */
    private static class HMLSpan extends ForegroundColorSpan {
        HMLSpan() {
            super(DBColor.Green);
        }
    }
}
