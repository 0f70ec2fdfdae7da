/*
 * Reads a tip left for a business from a Parse row: the business and sending users, the tip text,
 * and the business's reply with its time.
 */
package com.evdedor.android.models.biz;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseObject;

import java.util.Date;

public class DBBizTip extends DBModel {
    public DBUser bizUser, fromUser;
    public String text, reply;
    public Date replyAt;
    public Boolean approved;

    public DBBizTip(ParseObject obj) {
        super("BizTips", obj);

        bizUser = DBUser.newUser(DBParse.getParseObj(obj, "bizUser"));

        fromUser = DBUser.newUser(DBParse.getParseObj(obj, "fromUser"));
        // When the row has no sender pointer, the tip is treated as sent by the current user.
        if (fromUser == null) fromUser = DBUser.getCurUser();

        text = DBParse.getString(obj, "tip");

        // approved stays null when the key is absent, so callers can tell undecided apart from
        // false.
        if (obj.containsKey("approved")) approved = obj.getBoolean("approved");

        reply = DBParse.getString(obj, "reply");
        replyAt = DBParse.getDate(obj, "replyAt");
    }

}
