/*
 * Holds a comment row: its message, its sender and the Duby it belongs to, each built from
 * pointers on the Parse object.
 */
package com.evdedor.android.models.normal;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.parse.ParseObject;

public class DBComment extends DBModel {
    public DBDuby duby;
    public DBUser sender;
    public String message;

    public DBComment() {
        super("Comment");
    }

    public DBComment(ParseObject obj) {
        super("Comment", obj);

        duby = new DBDuby(DBParse.getParseObj(obj, "duby"));
        // newUser returns null for a missing sender pointer.
        sender = DBUser.newUser(DBParse.getParseObj(obj, "sender"));
        message = DBParse.getString(obj, "message");

    }

}
