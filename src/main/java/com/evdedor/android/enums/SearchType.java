/*
 * Lists the search categories, each with two name strings and an index that ties it to a position.
 */
package com.evdedor.android.enums;

public enum SearchType {
    People("searchUsers", "locUsers", 0),
    Tags("searchHashtags", "locTags", 1),
    Businesses("searchBiz", "locBiz", 2);

    public String funcName;
    public String locApiName;
    public int num;

    SearchType(String apiName, String locApiName, int num) {
        this.funcName = apiName; this.locApiName = locApiName;
        this.num = num;
    }

    /**
     * Only 0 and 1 are matched. Any other index, such as 2, 7 or -1, gives `Businesses`.
     */
    public static SearchType from(int index) {
        switch (index) {
            case 0:
                return People;
            case 1:
                return Tags;
            default:
                return Businesses;
        }
    }
}
