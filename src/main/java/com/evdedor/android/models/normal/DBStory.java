/*
 * Models a story stored in the PrivateMessage class: its caption, media file link, seen flag,
 * sender and business flag.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.parse.ParseObject;

public class DBStory extends DBModel {
    public boolean hasSeen, isVideo, isBiz;
    public String mediaUrl, caption = "";
    public DBUser fromUser;

    public DBStory() {
        super("PrivateMessage");
    }

    public DBStory(ParseObject obj) {
        super("PrivateMessage", obj);

        caption = DBUtils.getSafeString(obj, "caption");
        mediaUrl = DBParse.getFileUrl(obj, "file");

        hasSeen = DBParse.getBoolean(obj, "seen");
        // fromUser is null when the row has no sender pointer, because newUser returns null in
        // that case.
        fromUser = DBUser.newUser(DBParse.getParseObj(obj, "fromUser"));

        isBiz = DBParse.getBoolean(obj, "biz");
    }
}
