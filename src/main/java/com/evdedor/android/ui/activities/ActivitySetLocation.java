/*
 * Screen where the user picks a home location, either detected automatically or chosen from a
 * geocoding search. The auto button and the search dialog both write the chosen city name into
 * selectedLocation and its "lat,lng" string into selectedCoord, and trackLocation records which
 * path was used. goBack sends these values to the server through DubyRequest.updateUserLocation,
 * calls the static profile listener on success, and then closes the screen. Leaving the screen is
 * blocked while the current user's isAutoLocation is still null, so a first-time user has to save
 * a location.
 */
package com.evdedor.android.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdedor.android.App;
import com.evdedor.android.R;
import com.evdedor.android.helpers.others.AbstractDubyRequest;
import com.evdedor.android.helpers.others.DubyRequest;
import com.evdedor.android.helpers.others.HTTPConnection;
import com.evdedor.android.helpers.others.Logger;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.models.normal.DBUser;
import com.evdedor.android.ui.activities.base.DBBaseActivity;
import com.evdedor.android.ui.fragments.home.FFragmentTabLanding;
import com.evdedor.android.ui.fragments.profile.DBProfileFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetLocation extends DBBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static so another screen can set it before this activity starts; onDestroy clears it so a
	 * destroyed instance never reports updates.
	 */
	public static DBProfileFragment.OnUpdateListener mProfileListener;
	Button autoBut;
	TextView currentLocation;

	ProgressDialog pb;
	EditText searchField;
	String searchKey = "";

	/**
	 * Search results kept as parallel lists: cities.get(i) is a display name and coord.get(i) is
	 * its "lat,lng" string, and the dialog relies on both lists sharing the same index.
	 */
	List<String> cities = new ArrayList<String>();
	List<String> coord = new ArrayList<String>();

	String selectedLocation = "";
	String selectedCoord = "";
	boolean trackLocation = false;
	boolean usingDefaultLocation = false;

	@Override
	protected void onDestroy() {
		mProfileListener = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.animator.slide_in_from_right, R.animator.slide_out_left);

		setContentView(R.layout.location_settings_activity);
		picassoTag = "SetLocationImage";

		usingDefaultLocation = App.getSharedPreference(this).getBoolean("using_default_location", false);
		// isAutoLocation is a Boolean that may be null, so trackLocation is copied only when it is
		// set and otherwise stays false.
		if (DBUser.getCurUser().isAutoLocation != null) {
			trackLocation = DBUser.getCurUser().isAutoLocation;
		}

		pb = new ProgressDialog(this);
		pb.setIndeterminate(true);
		pb.setMessage("Please wait...");
		searchField = (EditText) findViewById(R.id.city_search_et);

		// Hides the soft keyboard after 100 ms and again after 200 ms, once the search field has a
		// window token.
		searchField.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		}, 100);

		searchField.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			}
		}, 200);
		autoBut = (Button) findViewById(R.id.auto_set_location_but);
		currentLocation = (TextView) findViewById(R.id.current_city_tv);
		autoBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trackLocation = true;

				pb.show();

				// Auto-detect path: on status 200 the result JSON's location, latitude and
				// longitude become the selection, for example "Lyon" with "45.76,4.83". Any other
				// status only closes the progress dialog.
				FFragmentTabLanding.loadLocation(ActivitySetLocation.this, true, false, new AbstractDubyRequest.CallBack() {
					@Override
					public void run(Integer statusCode, String result) {
						pb.dismiss();
						if (statusCode == 200) {
							try {
								JSONObject jsonObject = new JSONObject(result);

								selectedLocation = jsonObject.getString("location");
								selectedCoord = jsonObject.getString("latitude") + "," + jsonObject.getString("longitude");

								currentLocation.setText(selectedLocation);
							} catch (JSONException e) {
								Logger.write(e);
							}
						}
					}
				});
			}
		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a lookup. Blank trimmed input returns
				// false, which leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String input = searchField.getText().toString().trim();
					if (input.isEmpty())
						return false;
					searchField.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
						}
					}, 200);
					doSearch();
					return true;
				}
				return false;
			}
		});
		updateLocationTV();
	}

	/**
	 * Sends searchKey, URI-encoded as the address parameter, to the geocode URL from resources,
	 * then turns the JSON results into the cities and coord lists. The UI work inside the callback
	 * is posted through runOnUiThread. A status of 0 is logged and leaves the previous lists
	 * untouched.
	 */
	public void doSearch() {
		searchKey = searchField.getText().toString().trim();
		pb.show();

		new HTTPConnection(new HTTPConnection.AjaxCallback() {
			@Override
			public void run(int status, String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pb.dismiss();
					}
				});
				if (status == 0) {
					Logger.write("no response");
					return;
				}
				try {
					JSONObject response = new JSONObject(json);

					int resultCount = new JSONArray(response.getString("results")).length();
					// Both lists are cleared together before parsing so they stay aligned with
					// each other.
					cities.clear();
					coord.clear();
					// The country is reset for each result
					String country = "";
					for (int i = 0; i < resultCount; i++) {
						JSONObject info = new JSONObject(new JSONArray(response.getString("results")).get(i).toString());

						JSONArray components = new JSONArray(info.getString("address_components"));
						String city = null, state = null;
						country = null;
						int jj = components.length();
						// Each address component is checked for the first of its types that is
						// locality, administrative_area_level_1 or country, and that type fills
						// city, state or country. The scan stops early once all three are found.
						for (int j = 0; j < jj; j++) {
							JSONObject sub = new JSONObject(components.get(j).toString());

							JSONArray types = new JSONArray(sub.getString("types"));
							for (int k = 0; k < types.length(); k++) {
								if (types.getString(k).equalsIgnoreCase("locality")) {
									city = sub.getString("long_name");
									break;
								} else if (types.getString(k).equalsIgnoreCase("administrative_area_level_1")) {
									state = sub.getString("long_name");
									break;
								} else if (types.getString(k).equalsIgnoreCase("country")) {
									country = sub.getString("long_name");
									break;
								}
							}
							// The loop stops once city, state and country are all found.
							if (state != null && city != null && country != null)
								break;
						}
						// Skips a result when none of the three parts was found, or when all three
						// are the literal text "null".
						if ((state == null && city == null && country == null) || ("null".equalsIgnoreCase(state) && "null".equalsIgnoreCase(country) && "null".equalsIgnoreCase(city)))
							continue;

						// Joins the parts that are present with ", ". For example, city "Austin",
						// state "Texas" and country "United States" give "Austin, Texas, United
						// States", and a result with only a country gives just the country name.
						String address = "";
						if (city != null && (!city.equalsIgnoreCase("null") && !city.trim().isEmpty()))
							address = address + city;
						if (state != null && (!state.equalsIgnoreCase("null") && !state.trim().isEmpty()))
							address = address + (address.isEmpty() ? state : ", " + state);
						if (country != null && (!country.equalsIgnoreCase("null") && !country.trim().isEmpty()))
							address = address + (address.isEmpty() ? country : ", " + country);

						// Duplicate names are dropped, and the coordinate is added only together
						// with its name, which keeps index i of both lists pointing at the same
						// place.
						if (!address.isEmpty() && !cities.contains(address)) {
							cities.add(address);

							JSONObject geometry = new JSONObject(info.getString("geometry"));
							JSONObject location = new JSONObject(geometry.getString("location"));

							// The pair is stored as "lat,lng" built from doubles, the format that
							// goBack splits on the comma.
							String fullCoord = location.getDouble("lat") + "," + location.getDouble("lng");

							coord.add(fullCoord);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (cities.size() == 0) {
								App.showToast(ActivitySetLocation.this, "City (" + searchKey + ") not found");
							} else {
								showSelectLocationDialog();
							}
						}
					});
				} catch (JSONException e) {
					Logger.write(e);
				} catch (Exception e) {
					Logger.write(e);
				}
			}
		}).load(getString(R.string.geocode_url) + "?sensor=true&key=YOUR_GOOGLE_API_KEY&latlng=&address=" + Uri.encode(searchKey));
	}

	public void showSelectLocationDialog() {
		// Lists the current cities in a dialog. A tap copies the name and coordinate at the tapped
		// index, sets trackLocation to false because this is a manual choice, updates the label
		// and closes the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(ActivitySetLocation.this).create();
		alertDialog.setTitle(null);
		ListView locationList = new ListView(this);
		locationList.setBackgroundColor(getResources().getColor(R.color.very_dark_green));
		locationList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x00000000, 0xFFCCCCCC, 0x00000000 }));
		locationList.setDividerHeight(1);
		// The adapter is backed directly by the cities list, so the rows show whatever that list
		// holds when the dialog is built.
		locationList.setAdapter(new ArrayAdapter<String>(ActivitySetLocation.this, android.R.layout.simple_spinner_dropdown_item, cities) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.white));
				return view;
			}
		});
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectedCoord = coord.get(position);
				selectedLocation = cities.get(position);
				trackLocation = false;
				currentLocation.setText(selectedLocation);
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(locationList);

		alertDialog.show();

	}

	/**
	 * Shows the saved location but leaves selectedLocation empty. The "0.0,0.0" default gives
	 * goBack two comma-separated parts even when nothing has been chosen.
	 */
	private void updateLocationTV() {
		currentLocation.setText(DBUser.getCurUser().location);
		selectedCoord = "0.0,0.0";
	}

	@Override
	public void onResume() {
		super.onResume();
		App.getSharedPreference(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
	}

	public void goBack(View view) {
		// selectedCoord must hold "lat,lng". For example, "45.76,4.83" gives lat "45.76" and lng
		// "4.83", which are parsed to doubles for the request.
		String lat = selectedCoord.split(",")[0].trim();
		String lng = selectedCoord.split(",")[1].trim();

		// With nothing chosen, a user who has never set a location sees an alert, while anyone
		// else simply leaves without saving.
		if (selectedLocation.isEmpty()) {
			if (DBUser.getCurUser().isAutoLocation == null)
				DBAlert.show(this, "Please set location as manually or enable your location service to get location automatically.");
			else
				onBackPressed();
			return;
		}

		pb.show();
		Logger.write(selectedLocation + ", " + lat + ", " + lng);
		DubyRequest.updateUserLocation(selectedLocation, Double.parseDouble(lat), Double.parseDouble(lng), trackLocation, new AbstractDubyRequest.CallBack() {
			@Override
			public void run(Integer statusCode, String statusMs) {
				pb.dismiss();
				// On success the profile listener is notified before the screen closes. Other
				// statuses are only logged, and the screen stays open.
				if (statusCode == 200) {
					if (mProfileListener != null)
						mProfileListener.onProfileUpdated();
					usingDefaultLocation = false;
					ActivitySetLocation.this.onBackPressed();
				} else {
					Logger.write("Could note update");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while isAutoLocation is null, which keeps a user without a saved
		// location on this screen.
		if (DBUser.getCurUser().isAutoLocation == null)
			return;
		super.onBackPressed();
		overridePendingTransition(R.animator.slide_in_from_left, R.animator.slide_out_to_right);
	}
}
