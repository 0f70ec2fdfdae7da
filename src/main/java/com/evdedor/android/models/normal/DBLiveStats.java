/*
 * Reads one row of live statistics about a Duby or story: ranking numbers, pass rate, flags, the
 * ids of the related user, Duby and story, and links to media files. The constructor copies
 * everything in one pass. It ends by building a ten-entry order list from the s1 to s9 and sb
 * keys.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBLiveStats extends DBModel {
    public List<String> hashtags;
    public List<String> types;

    public int influence;
    public int rank;
    public int score;
    public int shares;

    public double passrate;

    public int comments;

    public boolean isVideo;
    public boolean isBiz;

    /**
     * Filled only by the last steps of the constructor; its indices follow the order s1, s2, sb,
     * then s3 to s9.
     */
    public List<Integer> orders = new ArrayList<>();

    public String createdBy;
    public String userId;
    public String storyId;
    public String dubyId;
    public String username;
    public String videoUrl;

    public String text;
    public String picUrl;
    public String logoUrl;
    public String liveLogoUrl;

    public String videoPreviewUrl;
    public String videoGifUrl;
    public String thumbUrl;
    public String desc;
    public String location;

    public double latitude;
    public double longitude;

    public Date objCreatedAt;

    public DBLiveStats(ParseObject obj) {
        super("Duby", obj);

        // hashtags and types are taken straight from the row as lists of strings.
        hashtags = DBParse.getList(obj, "hashtags");

        types = DBParse.getList(obj, "types");

        influence = DBParse.getInt(obj, "influence");
        rank = DBParse.getInt(obj, "rank");
        score = DBParse.getInt(obj, "score");
        shares = DBParse.getInt(obj, "shares");

        passrate = DBParse.getDouble(obj, "passrate");

        comments = DBParse.getInt(obj, "comments");

        isVideo = DBParse.getBoolean(obj, "isVideo");
        isBiz = DBParse.getBoolean(obj, "biz");

        text = DBParse.getString(obj, "text");

        // These ids are read as plain strings rather than pointers, so no nested models are built.
        userId = DBParse.getString(obj, "user");
        dubyId = DBParse.getString(obj, "duby");
        storyId = DBParse.getString(obj, "story");

        createdBy = DBParse.getString(obj, "createdBy");
        username = DBParse.getString(obj, "username");

        desc = DBParse.getString(obj, "description");
        location = DBParse.getString(obj, "location");

        ParseGeoPoint geo = DBParse.getParseGeoPt(obj, "location_geo");
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }

        videoUrl = DBParse.getFileUrl(obj, "video");

        picUrl = DBParse.getFileUrl(obj, "content");
        logoUrl = DBParse.getFileUrl(obj, "logo");
        liveLogoUrl = DBParse.getFileUrl(obj, "liveLogo");

        videoGifUrl = DBParse.getFileUrl(obj, "vidGif");
        videoPreviewUrl = DBParse.getFileUrl(obj, "vidPreview");
        thumbUrl = DBParse.getFileUrl(obj, "thumb");

        // objCreatedAt is read from a stored field rather than from the row's metadata.
        objCreatedAt = DBParse.getDate(obj, "objCreatedAt");

        // Keys s1Order through s9Order fill indices 0 to 8 in turn.
        for (int i = 1; i <= 9; i++) {
            String key = "s" + i + "Order";
            orders.add(DBParse.getInt(obj, key));
        }

        // the "sb" order is inserted at position 2, after s1 and s2
        int sbOrder = DBParse.getInt(obj, "sbOrder");
        // The insert shifts the later entries right: s3Order moves from index 2 to 3 and s9Order
        // ends at index 9, which gives ten entries.
        orders.add(2, sbOrder);
    }

}
