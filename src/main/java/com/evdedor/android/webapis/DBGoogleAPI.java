/*
 * Geocodes a typed address over HTTP and picks out the state, country, latitude and longitude of
 * the result whose city and postal code match what the caller passed. The request goes through
 * AsyncHttpClient to the URL held in the geocode_url string resource. The JSON reply is parsed
 * into parallel per-result lists, which are then scanned for a match. Success gives a four-element
 * list in the order state, country, lat, lng with a null message; failures come with an error
 * message.
 */
package com.evdedor.android.webapis;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBGoogleAPI {
    /**
     * Joins address, city and postal code with commas and URL-encodes the text as UTF-8. For
     * example, "1 Main St, Springfield, 12345" becomes "1+Main+St%2C+Springfield%2C+12345" for the
     * address query parameter.
     */
    public static void getStateAndGeoLocFromAddr(String address, String city, String postalCode, final APICallback<String> callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        String location = address + ", " + city + ", " + postalCode;
        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(location, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding failed, no request is sent; the callback gets an empty list and the error
        // text instead.
        if (encodedUrl == null) {
            callback.onCompleted(new ArrayList(), "Url encoding failed.");
            return;
        }

        String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
        // The base URL comes from a string resource, and the encoded address and the key are
        // appended as query parameters.
        String url = App.getContext().getString(R.string.geocode_url) + "?address=" + encodedUrl + "&key=" + API_KEY;

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                List<String> result = new ArrayList<>();
                try {
                    // A missing results, geometry, location, address_components or types key makes
                    // getJSONArray or getJSONObject throw a JSONException, which the catch below
                    // reports as "Parse Error".
                    JSONArray results = jsonResponse.getJSONArray("results");
                    List<String> cityList = new ArrayList<>();
                    List<String> stateList = new ArrayList<>();
                    List<String> zipCodeList = new ArrayList<>();
                    List<String> countryList = new ArrayList<>();
                    List<String> latList = new ArrayList<>();
                    List<String> lngList = new ArrayList<>();

                    for (int i = 0; i < results.length(); i++) {
                        JSONObject oneResult = results.getJSONObject(i);

                        JSONObject geometry = oneResult.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");

                        JSONArray addressComponents = oneResult.getJSONArray("address_components");
                        String curCity = "";
                        String curState = "";
                        String curZipCode = "";
                        String curCountry = "";

                        // A component can carry several types, so each type is checked against the
                        // four of interest. When two components share a type, the later one
                        // overwrites the earlier.
                        for (int j = 0; j < addressComponents.length(); j++) {
                            JSONObject oneAddressComponent = addressComponents.getJSONObject(j);
                            JSONArray types = oneAddressComponent.getJSONArray("types");
                            for (int k = 0; k < types.length(); k++) {
                                String type = types.getString(k);
                                // short_name is read for every type before the switch, so a
                                // component without short_name throws even when none of its types
                                // is needed.
                                String shortName = oneAddressComponent.getString("short_name");
                                switch (type) {
                                    case "locality": // city
                                        curCity = shortName;
                                        break;
                                    case "administrative_area_level_1": // state
                                        curState = shortName;
                                        break;
                                    case "postal_code": // zip code
                                        curZipCode = shortName;
                                        break;
                                    case "country": // country
                                        // Country keeps the long_name, while city, state and zip
                                        // keep the short_name.
                                        curCountry = oneAddressComponent.getString("long_name");
                                        break;
                                }
                            }
                        }
                        // Results without a locality are left out of all the lists, so one index
                        // pairs a city with its own coordinates.
                        if (!curCity.isEmpty()) {
                            // Coordinates are stored as strings built by string concatenation of
                            // the double, so the callback's list holds text such as "40.7128".
                            latList.add(location.getDouble("lat") + "");
                            lngList.add(location.getDouble("lng") + "");
                            cityList.add(curCity);
                            stateList.add(curState);
                            zipCodeList.add(curZipCode);
                            countryList.add(curCountry);
                        }
                    }
                    // Try to find one match with passed parameters.
                    for (int i = 0; i < cityList.size(); i++) {
                        // City and postal code must equal the caller's strings exactly, case
                        // included. A city short_name that differs from the typed text fails the
                        // match, and the first matching result wins.
                        if (cityList.get(i).equals(city) && zipCodeList.get(i).equals(postalCode)) {
                            result.add(stateList.get(i));
                            result.add(countryList.get(i));
                            result.add(latList.get(i));
                            result.add(lngList.get(i));

                            // Success is signalled with a null message, unlike the other paths
                            // here, which pass text.
                            callback.onCompleted(result, null);
                            return;
                        }
                    }
                    // Nothing matched, so the list is still empty and the message asks the user to
                    // correct the input.
                    callback.onCompleted(result, "Please input address, city and zip code correctly");

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(result, "Parse Error");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                callback.onCompleted(new ArrayList<String>(), "Connection failed.");
            }

            // HTTP and network failures with no body, or a JSON one, arrive here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                callback.onCompleted(new ArrayList<String>(), "Connection failed.");
            }
        });
    }
}
