/*
 * Wraps a business category record and keeps a process-wide list of them that getCatNamesForType
 * filters by type. The list is read as it stands, so it must be filled before any names are
 * requested.
 */
package com.evdedor.android.models.biz;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.models.DBModel;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class DBBizCat extends DBModel {
    public static List<DBBizCat> allCats = new ArrayList<>();
    String category = "", subCategory = "", variant = "", type = "";
    boolean valid = false;

    public DBBizCat(ParseObject obj) {
        super("BizCat", obj);

        category = DBParse.getString(obj, "category");
        subCategory = DBParse.getString(obj, "subcategory");
        variant = DBParse.getString(obj, "variant");
        type = DBParse.getString(obj, "type");

        valid = DBParse.getBoolean(obj, "valid");
    }

    /**
     * Scans allCats in order and returns the category of each entry whose type matches exactly.
     * Duplicates are kept, and no match gives an empty list.
     */
    public static List<String> getCatNamesForType(String type) {
        List<String> cats = new ArrayList<>();

        for (DBBizCat cat : allCats) {
            if (cat.type.equals(type))
                cats.add(cat.category);
        }

        return cats;
    }
}
