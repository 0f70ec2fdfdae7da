/*
 * Models a Duby post, built either from a Parse row or from the landing adapter's Duby item, and
 * exposes counts, media links and coordinates. setChartData attaches chart points after
 * construction, and getBizName supplies a display title. toHashMap flattens a few fields into the
 * same keys that DBUser uses.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.ui.adapters.others.LLandingArrayAdapter;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DBDuby extends DBModel {
    public String imageUrl, videoUrl, location, description;
    public DBUser createdBy;
    public boolean isVideo, isBiz;

    public int commentsCount;
    public int numUsersSharedTo;
    public int shareCount=1;
    public int noPassCount;
    public List<Integer> chartData;

    public double latitude, longitude;

    public DBDuby () {
        super("Duby");
    }

    /**
     * Builds only a partial creator: id, avatar, username and influence are copied, so all other
     * DBUser fields keep their defaults.
     */
    public DBDuby(LLandingArrayAdapter.Duby duby) {
        super("Duby");
        id = duby.id;
        createdAt = new Date(duby.createdAt);

        imageUrl = duby.duby_image;
        videoUrl = duby.getDubyVideo();
        isVideo  = duby.isVideo();

        createdBy = new DBUser();
        createdBy.id = duby.creator_id;
        createdBy.avatarUrl = duby.creator_photo;
        createdBy.username = duby.creator_username;
        createdBy.influence = Integer.valueOf(duby.creator_influence);

        location = duby.location;

        description = duby.description;
        noPassCount = Integer.valueOf(duby.noPassCount);
        shareCount = Integer.valueOf(duby.shareCount);
        numUsersSharedTo = Integer.valueOf(duby.numUsersSharedTo);

        commentsCount = Integer.valueOf(duby.num_comments);
        latitude = duby.latitude;
        longitude = duby.longitude;
    }

    public DBDuby(ParseObject obj) {
        super("Duby", obj);

        createdBy = DBUser.newUser(DBParse.getParseObj(obj, "createdBy"));

        isBiz = DBParse.getBoolean(obj, "biz");

        imageUrl = DBParse.getFileUrl(obj, "content");
        videoUrl = DBParse.getFileUrl(obj, "video");

        description = DBParse.getString(obj, "description");

        isVideo = DBParse.getBoolean(obj, "isVideo");

        location = DBParse.getString(obj, "location");

        noPassCount = DBParse.getInt(obj, "noPassCount");
        numUsersSharedTo = DBParse.getInt(obj, "numUsersSharedTo");
        commentsCount = DBParse.getInt(obj, "commentCount");
        // Clamped to at least 1, matching the field default, so a stored 0 or a negative count
        // reads as 1.
        shareCount = Math.max(1, DBParse.getInt(obj, "shareCount"));

        ParseGeoPoint geo = DBParse.getParseGeoPt(obj, "location_geo");
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }
    }

    /**
     * Replaces any earlier chartData. Each map must hold an Integer under chartY, and the values
     * keep the input order; for example, chartY values 3 and 7 give [3, 7].
     */
    public void setChartData(List<HashMap> statsMap) {
        chartData = new ArrayList<>();

        for (HashMap map : statsMap)
            chartData.add((int) map.get("chartY"));
    }

    public String getBizName() {
        String name = description.trim();
        // A blank description, even one of only spaces, falls back to the current user's company,
        // so a company of Cafe gives "Cafe Duby".
        if (name.isEmpty()) name = DBUser.getCurUser().bizCompany + " Duby";
        return name;
    }

    @Override
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("id", id);
        map.put("type", "Duby");
        map.put("pictureUrl", imageUrl);
        map.put("name", description);
        map.put("location", location);

        return map;
    }
}
