/*
 * Models one business location. The constructor copies address, hours, pokes and owner from a
 * Parse row, derives a display phone and, when asked, works out the distance to the signed-in
 * user. The other methods turn those fields into positional strings, a multi-line label or a short
 * city line for display.
 */
package com.evdedor.android.models.biz;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.evdedor.android.helpers.extensions.DBParse;
import com.evdedor.android.helpers.utils.DBUtils;
import com.evdedor.android.models.DBModel;
import com.evdedor.android.models.normal.DBUser;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class DBBizLoc extends DBModel {
    public String name;
    public List<String> ocTimes = new ArrayList<>(), pokedUserIds = new ArrayList<>();

    public DBUser user;
    public double distance = 0;

    private String street, city, state, postcode, country, phone;
    public String formattedPhone;
    public double latitude, longitude;

    public boolean primary;


    public DBBizLoc() {
        super("BizLoc");
    }

    public DBBizLoc(ParseObject obj, boolean calcDistance) {
        super("BizLoc", obj);

        primary = DBParse.getBoolean(obj, "primary");
        name = DBParse.getString(obj, "name");

        street = DBParse.getString(obj, "street");
        city = DBParse.getString(obj, "city");
        state = DBParse.getString(obj, "state");
        country = DBParse.getString(obj, "country");
        postcode = DBParse.getString(obj, "postcode");
        phone = DBParse.getString(obj, "phone");
        // Needs phone and country to be set already; placing this line above them would format
        // from null fields.
        formattedPhone = getFormattedPhone();

        user = DBUser.newUser(DBParse.getParseObj(obj, "user"));

        ocTimes = DBParse.getList(obj, "hrs");
        pokedUserIds = DBParse.getList(obj, "pokes");

        ParseGeoPoint geo = DBParse.getParseGeoPt(obj, "location_geo");
        // Without a geo point, latitude and longitude stay 0, and the distance below is then
        // measured from that point.
        if (geo != null) {
            latitude = geo.getLatitude();
            longitude = geo.getLongitude();
        }

        if (calcDistance) {
            DBUser curUser = DBUser.getCurUser();
            distance = DBUtils.calcDistance(latitude, longitude, curUser.latitude, curUser.longitude);
        }
    }

    /**
     * Positions matter to callers: state comes after phone, and the coordinates are turned into
     * text, so 12.5 becomes "12.5".
     */
    public String[] getValues() {
        return new String[]{name, street, city, postcode, phone, state, latitude+"", longitude+""};
    }

    private String getFormattedPhone() {
        String code = DBUtils.getCountryCode(country), formatted;

        // On API 21 and later the number is formatted for the country code; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) formatted = PhoneNumberUtils.formatNumber(phone, code);
        else formatted = PhoneNumberUtils.formatNumber(phone);

        // formatNumber returns null when it cannot format the number, and then the raw phone is
        // shown instead.
        return formatted == null? phone : formatted;
    }

    public String toString(boolean simple) {
        String text = name +
                "\n" + street +
                "\n" + city + ", " + state + " " + postcode;

        // The hours and phone lines are added only when they are non-empty, so a detailed label
        // has three to five lines.
        if (!simple) text += (ocTimes.isEmpty()? "" : "\n"+ DBUtils.getStoreHours(ocTimes))
                + (formattedPhone.isEmpty()? "" : "\n"+ formattedPhone);

        return text;
    }

    public String getSimpleAddr() {
        // Example: city Springfield with state IL gives "Springfield, IL", and an empty state
        // gives just "Springfield".
        return city + (state.isEmpty()? "" : ", " + state);
    }
}
