/*
 * Android Application subclass that starts the app's helper modules and third-party SDKs once per
 * process, keeps a static handle to itself, and offers static UI and device utilities. The
 * constructor stores the instance for get() and getContext(); onCreate then sets SCALE and TF,
 * while SCREEN_HEIGHT, SCREEN_WIDTH and PREFERRED_LIST_ITEM_HEIGHT stay 0 until setScreenSize is
 * called with an Activity. renderTextView turns hashtags, mentions and URLs found in a text into
 * clickable spans that open a hashtag screen, a profile or a browser. Other helpers build dialogs
 * and toasts, convert dp, shorten counts, read photo orientation and delete cached files in the
 * background.
 */
package com.evdedor.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.evdedor.android.helpers.defaults.DBFont;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.extensions.DBDeviceAudio;
import com.evdedor.android.helpers.extensions.DBGATracker;
import com.evdedor.android.helpers.extensions.DBLoading;
import com.evdedor.android.helpers.extensions.DBOneSignal;
import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.extensions.DBVideoEditor;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.utils.DBActivityHelper;
import com.evdedor.android.helpers.utils.DBFragmentHelper;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.fragments.home.DubyDetailFragment2;
import com.evdedor.android.webapis.APICallback;
import com.evdedor.android.webapis.DBUserAPI;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tune.Tune;
import com.tune.ma.application.TuneActivityLifecycleCallbacks;
import com.twitter.Extractor;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class App extends MultiDexApplication {

    /**
     * The static initializer creates one object, and each constructor call then overwrites the
     * field, so after the framework builds the Application, get() returns that framework-created
     * object.
     */
    private static App instance = new App();
    /**
     * Stays 1.0 until onCreate replaces it with the display density, for example 3.0 on a screen
     * with three pixels per dp.
     */
    public static float SCALE = 1.0f;
    public static int SCREEN_HEIGHT, SCREEN_WIDTH, PREFERRED_LIST_ITEM_HEIGHT;
    public static Typeface TF;
    public Activity mCurActivity;

    public static App get() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public App() {
        instance = this;
    }

    /**
     * Helper modules are initialized before the SDKs, and SCALE and TF are assigned last, so code
     * reached during these init calls still sees SCALE as 1.0 and TF as null.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DBDataKeeper.init(getApplicationContext());
        DBFont.init(getApplicationContext());
        DBVideoEditor.Helper.init(getApplicationContext());
        DBGATracker.init(getApplicationContext());

        DBOneSignal.init(getApplicationContext());
        DBDeviceAudio.getInstance().init(getApplicationContext());

        DBParse.initialize(this);
        Branch.getAutoInstance(this);
        initFacebook();
        initTune();

        /** Initialize Crashlytics */
        Fabric.with(this, new Crashlytics());

        SCALE = getResources().getDisplayMetrics().density;
        TF = Typeface.createFromAsset(getAssets(), "fonts/SofiaProSoftRegular.ttf");
    }

    private void initFacebook() {

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void initTune() {

        Tune.init(this, "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");
        registerActivityLifecycleCallbacks( new TuneActivityLifecycleCallbacks() );
    }

    /**
     * With a null message no message is set, so the dialog shows only the title and an OK button;
     * the null listener means OK just dismisses the dialog.
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) {
        if (message == null)
            return new AlertDialog.Builder(context).setTitle(title).setPositiveButton(context.getString(R.string.ok), null);

        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.ok), null);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; posting through
     * runOnUiThread lets callers on background threads show the toast.
     */
    public static void showToast(final Context context, final String message, final int length) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, length).show();
            }
        });
    }

    public static void showToast(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The alphabet has 60 characters: 25 uppercase letters without 'O', their 25 lowercase forms
     * and 10 digits; a length of 0 gives an empty string and a negative length throws
     * NegativeArraySizeException.
     */
    public static String generateString(int length) {

        Random rng = new Random();
        String characters = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
        characters += characters.toLowerCase();
        characters += "0123456789";
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }

    public static SharedPreferences getSharedPreference(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("DUBY_ANDROID_PREFS", 0);
        return sharedPreferences;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest whole value, for example 90 px at
     * density 3.0 gives 30.5, which becomes 30.
     */
    public static int toDP(Context context, int pixels) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the pixels to dps, based on density scale
        int dps = (int) (pixels / scale + 0.5f);

        return dps;
    }

    /**
     * For example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 pixels.
     */
    public static int fromDP(Context context, int dps) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        Logger.write("sCALE " + scale);
        // Convert the dps to pixels, based on density scale
        int pixels = (int) (dps * scale + 0.5f);

        return pixels;
    }

    public static Point getMaxPoints(Activity context) {

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Counts above 1000 become thousands with at most one decimal: "1500" gives "1.5k", "2000"
     * gives "2k" because the pattern drops a zero fraction, and "1000" itself stays as is. Null,
     * non-numeric or out-of-int-range input makes Integer.valueOf throw, and the string is
     * returned unchanged.
     */
    public static String parseInfluence(String string) {
        String COUNT = "#.#";
        DecimalFormat decimalFormat = new DecimalFormat(COUNT);

        try {

            long value = Integer.valueOf(string);
            if (value > 1000)
                string = decimalFormat.format(value / (1000f)) + "k";

        } catch (Exception e) {

        }

        return string;
    }

    /**
     * Runs three passes over the same text, one each for hashtags, mentions and URLs, adding spans
     * to one Spannable. Each pass keeps a from index so that a repeated entity gets its span at
     * its next occurrence, in the order the Extractor returned them. Every click is ignored while
     * DubyDetailFragment2.mItemLongClicked is true, so a long press on the item does not also
     * trigger a link.
     */
    public static void renderTextView(final Activity activity, TextView textView, final String text) {

        Extractor extractor = new Extractor();

        List<String> entitiesList = extractor.extractHashtagsAsString(text);
        Logger.write(" " + entitiesList);
        final Spannable spannable = new SpannableString(text);
        int size = entitiesList.size();
        int from = 0;
        Logger.write("SPANNABLE SIZE = " + size);
        for (int i = 0; i < size; i++) {

            final String tag = entitiesList.get(i);
            Logger.write("TAG " + (text.indexOf("#" + tag) + 1) + " " + tag);
            ClickableSpan clickableSpan = new ClickableSpan() {


                @Override
                public void onClick(View widget) {

                    if (DubyDetailFragment2.mItemLongClicked)
                        return;

                    DBFragmentHelper.pushHashTag(activity, tag);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    if (activity != null)
                        ds.setColor(activity.getResources().getColor(R.color.light_green3));
                }
            };
            int k = text.indexOf("#" + tag, from);
            // The span covers the leading '#' plus the tag, hence the +1; it is placed at the
            // first occurrence of that tag after the previous tag.
            spannable.setSpan(clickableSpan, k, k + tag.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching from just past this span lets a second "#tag" match the next occurrence
            // rather than the first again.
            from = k + tag.length() + 1;
            Logger.write("SPANNABLE " + spannable);
        }
        Logger.write("SPANNABLE " + spannable);
        // The mention pass reuses the same from logic, starting again at 0.
        entitiesList = extractor.extractMentionedScreennamesText(text);
        Logger.write(" " + entitiesList);
        size = entitiesList.size();
        from = 0;
        Logger.write("SPANNABLE SIZE = " + size);
        for (int i = 0; i < size; i++) {

            final String username =  entitiesList.get(i);
            Logger.write("TAG " + (text.indexOf("@" + username) + 1) + " " + username);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick( View widget) {

                    if (DubyDetailFragment2.mItemLongClicked)
                        return;

                    Log.d("App", "You clicked @" + username);
                    DBLoading.show(activity);
                    // Shows a loading indicator, fetches the user by username, hides the indicator
                    // on completion and opens the profile only when the returned id is non-empty.
                    DBUserAPI.loadUserWithUsername(username, new APICallback<DBUser>() {
                        @Override
                        public void onCompleted(DBUser normal, String error) {
                            DBLoading.hide();
                            if (!normal.id.isEmpty())
                                DBFragmentHelper.pushProfile(activity, normal.id);
                        }
                    });

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(activity.getResources().getColor(R.color.light_green3));
                }
            };
            int k = text.indexOf("@" + username, from);
            // The span covers the '@' plus the username, starting at the first occurrence of that
            // mention after the previous mention.
            spannable.setSpan(clickableSpan, k, k + 1 + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = k + 1 + username.length();
            Logger.write("SPANNABLE " + spannable);
        }

        // The URL pass works on the Extractor's entity values rather than on plain strings.
        List<Extractor.Entity> urlList = extractor.extractURLs(text);
        Logger.write(" " + urlList);
        size = urlList.size();
        from = 0;
        Logger.write("SPANNABLE SIZE = " + size);
        for (int i = 0; i < size; i++) {

            Extractor.Entity entity = urlList.get(i);
            final String url = entity.value;
            Logger.write(url);
            // The last space-separated token before the URL is joined to the URL to locate the
            // span; when the URL starts the text or follows a space, subDomain stays empty.
            String string = text.substring(0, text.indexOf(url, from));
            Logger.write("BEFORE " + string);
            String[] tokens = string.split(" ");
            int tokenLength = tokens.length;
            String subDomain = "";
            // For example, with text "visit:example.com" the prefix is "visit:", which is one
            // token and does not end with a space, so the span covers "visit:example.com"; with an
            // empty prefix, split returns one empty token, so subDomain stays empty.
            if (tokenLength > 0 && !string.endsWith(" "))
                subDomain = tokens[tokenLength - 1];

            Logger.write("SUBMDOM " + subDomain);

            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick( View widget) {

                    if (DubyDetailFragment2.mItemLongClicked)
                        return;

                    Logger.write("You clicked " + url);
                    String link;
                    if (url.startsWith("http"))
                        link = url.trim();
                    else
                        link = "http://" + url.trim();

                    DBActivityHelper.openURL(activity, link);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(activity.getResources().getColor(R.color.light_green3));
                }
            };
            int k = text.indexOf(subDomain + url, from);
            spannable.setSpan(clickableSpan, k, k + (subDomain + url).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = k + (subDomain + url).length();
            Logger.write("SPANNABLE " + spannable);
        }

        textView.setText(spannable);

        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight keeps a pressed span from being painted with the selection color.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setEnabled(true);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The document id has the form "type:number", for example "image:42", and the part after ':'
     * is used as the MediaStore _ID. Returns the ORIENTATION column value in degrees, or 0 when
     * there is no matching row, the cursor is null or any RuntimeException occurs, for example a
     * Uri that is not a document Uri or an id without ':'. The cursor is closed in finally on
     * every path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getExifOrientation(Context context, Uri photoUri) {
        ContentResolver resolver = context.getContentResolver();
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            String id = DocumentsContract.getDocumentId(photoUri);
            String selection = MediaStore.Images.Media._ID + " = ?";
            String[] selectionArgs = {id.split(":")[1]};
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    orientationColumn,
                    selection, selectionArgs, null);

            int orientation = 0;
            if (cursor != null && cursor.moveToFirst()) orientation = cursor.getInt(0);

            return orientation;
        } catch (RuntimeException e) {

            // ignore exception
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * Deletion runs on a new thread, so the method returns before any file is removed. Only
     * top-level files in the "Duby" folder on external storage whose names end with extensionType
     * are deleted; a null extensionType deletes nothing, and a missing folder makes listFiles
     * return null, which ends the thread.
     */
    public static void clearCache(Context context, final String extensionType) throws IOException {

        new Thread() {
            public void run() {
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Duby");

                File[] filesArray = folder.listFiles();
                if (filesArray == null) return;

                for (File file : filesArray) {

                    if (extensionType != null && file.getName().endsWith(extensionType))
                        if (file.delete())
                            Logger.write("Deleted " + file.getAbsolutePath());

                }
            }

        }.start();

    }

    /**
     * Must be called with an Activity before SCREEN_HEIGHT, SCREEN_WIDTH or
     * PREFERRED_LIST_ITEM_HEIGHT are read, since they stay 0 until then.
     */
    public static void setScreenSize(Activity activity) {

        Point point = App.getMaxPoints(activity);
        SCREEN_HEIGHT = point.y;
        SCREEN_WIDTH = point.x;
        TypedValue tv = new TypedValue();
        int[] textSizeAttr = new int[]{android.R.attr.listPreferredItemHeight};
        TypedArray a = activity.obtainStyledAttributes(tv.data, textSizeAttr);
        // Falls back to -1 when the theme does not resolve listPreferredItemHeight; recycle
        // returns the TypedArray to the framework pool.
        PREFERRED_LIST_ITEM_HEIGHT = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

}
