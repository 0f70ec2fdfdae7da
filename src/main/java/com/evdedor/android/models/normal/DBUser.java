/*
 * Models an app user, with profile text, counters, notification switches, location and
 * business-only details read from a Parse user row. A static cache holds the signed-in user; it is
 * loaded lazily from ParseUser on first request and shared by every model that needs it. The two
 * flag setters update the field and save the change to the server in the background. toHashMap
 * lists a user under the same keys a Duby uses.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;

public class DBUser extends DBModel {
    /**
     * Shared by all callers; setCurUser replaces it and getCurUser fills it on demand.
     */
    private static DBUser currentUser;
    public String username = "", email = "",
            firstName = "", lastName = "",
            avatarUrl = "", location = "", biography = "";
    public boolean isDubyTrackDisabled = false;
    /**
     * These stay null when the row lacks the key, which gives a third state meaning unanswered.
     */
    public Boolean isMale = null, isAutoLocation = null;

    public int boost = 0, totalReach = 0, influence = 0, followingsCnt = 0, followersCnt = 0;
    public double latitude = 0, longitude = 0, userPassRate = 0.0;
    public boolean isPMDisabled = false;
    public boolean notifyFollow = true;
    public boolean notifyComment = true;
    public boolean notifyFeatured = true;
    public boolean notifyMessage = true;
    public boolean isFollowing = false;

    /**
     * These defaults apply to the no-argument constructor; the Parse constructor overwrites isBiz
     * and any flags it reaches in its biz block.
     */
    public boolean isBiz = true;
    public boolean flag_bizCam = true;
    public boolean flag_bizMenu = true;
    public boolean flag_bizLogo = false;

    public String category = "", bizCompany = "", bizWebsite = "", bizLogoUrl = "";
    public int bizBoost = 0;

    public DBUser() {
        super("_User");
    }

    public DBUser(ParseObject obj) {
        super("_User", obj);

        username = DBParse.getString(obj, "username");
        email = DBParse.getString(obj, "email");

        firstName = DBParse.getString(obj, "firstName");
        lastName = DBParse.getString(obj, "lastName");

        avatarUrl = DBParse.getFileUrl(obj, "profilePicture");
        isDubyTrackDisabled = DBParse.getBoolean(obj, "dubyTrackDisabled");

        if (obj.containsKey("isMale")) isMale = DBParse.getBoolean(obj, "isMale");

        location = DBParse.getString(obj, "location");
        if (obj.containsKey("autoLocation")) isAutoLocation = DBParse.getBoolean(obj, "autoLocation");

        biography = DBParse.getString(obj, "biography");

        boost = DBParse.getInt(obj, "boost");
        totalReach = DBParse.getInt(obj, "totalReach");
        influence = DBParse.getInt(obj, "influence");
        followersCnt = DBParse.getInt(obj, "followersCount");
        followingsCnt = DBParse.getInt(obj, "followingCount");
        userPassRate  = DBParse.getDouble(obj, "userPassRate");
        isPMDisabled = DBParse.getBoolean(obj, "pmDisabled");
        notifyFollow = DBParse.getBoolean(obj, "notifyFollow");
        notifyComment = DBParse.getBoolean(obj, "notifyComment");
        notifyFeatured = DBParse.getBoolean(obj, "notifyFeatured");
        notifyMessage  = DBParse.getBoolean(obj, "notifyMessage");

        ParseGeoPoint geo = DBParse.getParseGeoPt(obj, "location_geo");
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }

        isBiz = DBParse.getBoolean(obj, "biz");
        // Non-business rows skip this block, so bizCompany, category and the other business
        // strings stay empty, flag_bizCam and flag_bizMenu stay true, and flag_bizLogo stays
        // false.
        if (isBiz) {
            bizCompany = DBParse.getString(obj, "company");
            bizWebsite = DBParse.getString(obj, "website");

            bizLogoUrl = DBParse.getFileUrl(obj, "logo");
            bizBoost = DBParse.getInt(obj, "bizBoost");

            flag_bizCam = DBParse.getBoolean(obj, "flag_bizCam");
            flag_bizMenu = DBParse.getBoolean(obj, "flag_bizMenu");

            category = DBParse.getString(obj, "category");
            flag_bizLogo = DBParse.getBoolean(obj, "flag_bizLogo");
        }
    }

    /**
     * Returns null for a missing pointer, which lets callers wrap optional user fields without a
     * check.
     */
    public static DBUser newUser(ParseObject obj) {
        if (obj == null) return null;
        return new DBUser(obj);
    }

    public boolean isMe() {
        // Requires id to be set and a user to be signed in, since both values are dereferenced.
        return id.equals(DBUser.getCurUser().id);
    }

    public void setBizMenuFlag(boolean flag) {
        flag_bizMenu = flag;

        // The local field changes at once, but saveInBackground does not wait, so the server copy
        // may lag or fail without any notice here.
        ParseObject obj = getParseObject();
        obj.put("flag_bizMenu", flag);
        obj.saveInBackground();
    }

    public void setBizCamFlag(boolean flag) {
        flag_bizCam = flag;

        ParseObject obj = getParseObject();
        obj.put("flag_bizCam", flag);
        obj.saveInBackground();
    }

    public static void setCurUser(DBUser curUser) {
        currentUser = curUser;
    }

    /**
     * Loads lazily from ParseUser.getCurrentUser on first use and returns the cached object after
     * that. With no signed-in user, newUser gives null, so the next call tries again.
     */
    public static DBUser getCurUser() {
        if (currentUser == null) {
            currentUser = DBUser.newUser(ParseUser.getCurrentUser());
        }

        return currentUser;
    }

    @Override
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("id", id);
        map.put("type", "User");
        map.put("pictureUrl", avatarUrl);
        map.put("name", username);
        map.put("location", location);

        return map;
    }
}
