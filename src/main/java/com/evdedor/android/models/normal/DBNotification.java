/*
 * Turns a notification into display fields, built from either a Parse row or a plain map with the
 * same keys. Both constructors fill photo links, flags, message, sender, receiver, type and dates.
 * Only the Parse path also builds the linked Duby and story and keeps the source object. Unlike
 * the other models, this class keeps its own id and date fields instead of extending DBModel.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.enums.NotificationType;
import com.evdedor.android.helpers.utils.DBDate;
import com.evdedor.android.helpers.utils.DBHashMap;
import com.evdedor.android.helpers.utils.DBUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashMap;

public class DBNotification {
    public String objectId;
    public ParseObject parseObj;
    public Boolean seen = false;
    public Date createdAt, updatedAt;
    public String primaryPhotoUrl = "", secondaryPhotoUrl = "";
    public NotificationType type;
    public String message = "";
    public DBUser fromUser, toUser;
    public DBDuby duby;
    public DBStory story;
    public Boolean isStory = false;
    public Boolean hasTrending = false;
    /**
     * Neither constructor sets these indices, so they remain -1 here.
     */
    public int myseshUserIndex = -1, trendingDubyIndex = -1;


    /**
     * The type starts as Other and is replaced at the end by NotificationType.From, applied to the
     * stored type text.
     */
    public DBNotification(ParseObject obj) {
        objectId = "";
        parseObj = obj;
        type = NotificationType.Other;
        objectId = obj.getObjectId();
        seen = obj.getBoolean("seen");

        // Photo URLs stay empty strings when the file is absent, so callers need no null check.
        ParseFile primaryPhoto = obj.getParseFile("primaryPhoto");
        if (primaryPhoto != null) {
            primaryPhotoUrl = primaryPhoto.getUrl();
        }

        ParseFile secondaryPhoto = obj.getParseFile("secondaryPhoto");
        if (secondaryPhoto != null) {
            secondaryPhotoUrl = secondaryPhoto.getUrl();
        }

        isStory = obj.getBoolean("story");
        // hasTrending is true whenever the isTrending key is present, even if its value is false.
        hasTrending = obj.containsKey("isTrending");
        message = DBUtils.getSafeString(obj, "text");

        ParseObject parseDuby = obj.getParseObject("duby");
        if (parseDuby != null) {
            duby = new DBDuby(parseDuby);
        }

        ParseUser parseFromUser = obj.getParseUser("fromUser");
        if (parseFromUser != null) {
            fromUser = new DBUser(parseFromUser);
        }

        ParseUser parseToUser = obj.getParseUser("toUser");
        if (parseToUser != null) {
            toUser = new DBUser(parseToUser);
        }

        // The linked story is stored under the pm key, and DBStory reads it as a PrivateMessage
        // row.
        ParseObject pm = obj.getParseObject("pm");
        if (pm != null) {
            story = new DBStory(pm);
        }

        type = NotificationType.From(DBUtils.getSafeString(obj, "type"));
        createdAt = obj.getCreatedAt();
        updatedAt = obj.getUpdatedAt();
    }

    /**
     * Map values are cast directly, so primaryPhoto and secondaryPhoto must be ParseFile and
     * fromUser and toUser must be ParseUser, or else absent. Any other type throws
     * ClassCastException.
     */
    public DBNotification(HashMap hashMap) {
        objectId = "";
        type = NotificationType.Other;
        objectId = DBHashMap.getSafeString(hashMap, "objectId");
        seen = DBHashMap.getSafeBool(hashMap, "seen");

        ParseFile primaryPhoto = (ParseFile) hashMap.get("primaryPhoto");
        if (primaryPhoto != null) {
            primaryPhotoUrl = primaryPhoto.getUrl();
        }

        ParseFile secondaryPhoto = (ParseFile) hashMap.get("secondaryPhoto");
        if (secondaryPhoto != null) {
            secondaryPhotoUrl = secondaryPhoto.getUrl();
        }

        isStory = DBHashMap.getSafeBool(hashMap, "story");
        hasTrending = hashMap.containsKey("isTrending");
        message = DBHashMap.getSafeString(hashMap, "text");

        ParseUser parseFromUser = (ParseUser) hashMap.get("fromUser");
        if (parseFromUser != null) {
            fromUser = new DBUser(parseFromUser);
        }

        ParseUser parseToUser = (ParseUser) hashMap.get("toUser");
        if (parseToUser != null) {
            toUser = new DBUser(parseToUser);
        }

        type = NotificationType.From(DBHashMap.getSafeString(hashMap, "type"));

        // On this path the dates arrive as text and are parsed through DBDate, whereas the Parse
        // path reads them from the row's metadata.
        String createdAtText = DBHashMap.getSafeString(hashMap, "createdAt");
        createdAt = DBDate.toDate(createdAtText, null);

        String updatedAtText = DBHashMap.getSafeString(hashMap, "updatedAt");
        updatedAt = DBDate.toDate(updatedAtText, null);
    }
}
