/*
 * Gives every notification category a wire string and a fixed index. The `types` array lists all
 * constants in declaration order, and `DBDataKeeper` walks it to add up the stored counters.
 * `From` turns a payload's type string back into a constant. Note that `FollowedBack` goes over
 * the wire as "followBack".
 */
package com.evdedor.android.enums;

public enum  NotificationType {
    Update("update", 0),
    Comment("comment", 1),
    ShareCount("shareCount", 2),
    Featured("featured", 3),
    Other("other", 4),
    Followed("followed", 5),
    Boosted("boosted", 6),
    Message("message", 7),
    MessageSeen("messageSeen", 8),
    NewTip("newTip", 9),
    FollowedBack("followBack", 10);

    /**
     * The constants are repeated here by hand, so a constant added to the enum but not to this
     * array is left out of `getAllNotifsCount`.
     */
    public static NotificationType[] types = {
            Update, Comment, ShareCount, Featured,
            Other, Followed, Boosted, Message,
            MessageSeen, NewTip, FollowedBack
    };

    public String stringVal;
    public int intVal;

    private NotificationType(String strVal, int intval) {
        stringVal = strVal;
        intVal = intval;
    }

    /**
     * Matching is exact and case-sensitive. Any unknown string, including "other" itself, falls to
     * `Other`. A null `str` makes the string switch throw `NullPointerException`.
     */
    public static NotificationType From(String str) {
        switch (str) {
            case "update":
                return NotificationType.Update;
            case "comment":
                return NotificationType.Comment;
            case "shareCount":
                return NotificationType.ShareCount;
            case "featured":
                return NotificationType.Featured;
            case "followed":
                return NotificationType.Followed;
            case "boosted":
                return NotificationType.Boosted;
            case "message":
                return NotificationType.Message;
            case "messageSeen":
                return NotificationType.MessageSeen;
            case "newTip":
                return NotificationType.NewTip;
            case "followBack":
                return NotificationType.FollowedBack;
            default:
                return NotificationType.Other;
        }
    }
}
