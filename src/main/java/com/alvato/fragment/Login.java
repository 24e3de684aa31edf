/*
 * Runs the login screen: the user enters a mobile number and picks or types a city, and the
 * fragment checks both before posting them to the login endpoint. City names and records come from
 * a raw JSON resource loaded in init into two lists kept in the same order. Picking a city from
 * the dropdown or pressing submit fills city_id, city_name and the coordinates. getOTP reads those
 * fields when it sends the request and again in its callback. A successful reply saves the user
 * and city data to shared preferences and asks the host AccountSetup activity to show its "otp"
 * fragment.
 */
package com.alvato.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.activity.AccountSetup;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.MyAutoComplete;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.ReadFiles;
import com.alvato.utility.SharedPreferencesMethod;
import com.alvato.utility.TextMessageReceiver;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Fragment {
	Context appContext;
	MyLoading myLoading;
	ViewGroup root;
	/**
	 * Holds the city names in the same order as cityList, so index i in both refers to the same
	 * JSON entry; it backs the dropdown adapter.
	 */
	String[] List_city;
	/**
	 * city_id starts empty and only gets a value once a picked or typed name matches an entry;
	 * getOTP sends it as the "city" field.
	 */
	String cityData,city_id = "",city_name="";
	MyAutoComplete city; 
	 ArrayList<JSONObject> cityList = new ArrayList<JSONObject>();
	 /**
	  * Coordinates of the matched city, kept in memory and written to preferences only after a
	  * successful login.
	  */
	 double latitude,longitude;
		@Override
		public void onStart(){
			// The analytics session follows the fragment's start and stop, so only time the screen
			// is visible is counted.
			Countly.sharedInstance().onStart(getActivity());
			super.onStart();
		}
		@Override
		public void onStop(){
			Countly.sharedInstance().onStop();
			super.onStop();
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		root = (ViewGroup) inflater
				.inflate(R.layout.fragment_login, container, false);
		appContext = this.getActivity();
		//init countly
		TelephonyManager TelephonyMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id is passed to the analytics init as the device identifier.
		String uniq_id = TelephonyMgr.getDeviceId(); 
		Countly.sharedInstance().init(getActivity(), "https://cloud.count.ly", "YOUR_COUNTLY_APP_KEY",uniq_id);
		Countly.sharedInstance().recordEvent("Login", 1);
		// init runs last because it needs both root and appContext to be set.
		init();
		return root;

	}

	private void init() {
		try{
			disableBroadcastReceiver();
			myLoading = new MyLoading();
			city = (MyAutoComplete) root.findViewById(R.id.city);
			cityData = ReadFiles.readRawFileAsString(appContext, R.raw.city);
			// The resource is expected to be an object whose "data" array holds entries with
			// "City", "CityId", "Latitude" and "Longitude"; only "City" is read here.
			JSONObject cil = new JSONObject(cityData);
			JSONArray cili = cil.getJSONArray("data");
			List_city = new String[cili.length()];
			for (int i = 0; i < cili.length(); i++) {
				cityList.add(cili.getJSONObject(i));
				List_city[i] = cili.getJSONObject(i).getString("City");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					appContext, android.R.layout.simple_list_item_1,
					List_city);
			city.setThreshold(0);
			city.setAdapter(adapter);
			city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
		
					// Compares the text the pick placed in the field with every entry, ignoring
					// case; the loop has no break, so with duplicate names the last match sets the
					// fields.
					for (int i = 0; i < cityList.size(); i++) {					
						try {
							if (cityList
									.get(i)
									.getString("City")
									.equalsIgnoreCase(city.getText().toString())) {
								city_id = cityList.get(i).getString("CityId");
									city_name = cityList.get(i).getString("City");
									   SharedPreferencesMethod.setString(appContext, "CITY_NAME", city_name);
									   latitude = cityList.get(i).getDouble("Latitude");
									   longitude =  cityList.get(i).getDouble("Longitude");	
										
							}
						} catch (Exception e) {

						}
					}	

				}

			});
			View submit = root.findViewById(R.id.fr_login_ctv_submit);
			submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)appContext.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						CustomEditText cet=(CustomEditText)root.findViewById(R.id.fr_login_cet_mobile_no);
						String mob=cet.getText().toString().trim();
						// Checks run in this order: empty, fewer than 10 characters, then first
						// digit. For example "912345678" (9 digits) gets the length message,
						// "6123456789" gets the invalid-number message, and numbers longer than 10
						// digits pass.
						if(mob.length()==0)
						{
							MyDialog.iPhone(appContext.getResources().getString(R.string.enter_mobile),appContext);
							
						}
						else if(mob.length() <10)
						{
							MyDialog.iPhone(appContext.getResources().getString(R.string.mobile_validation),appContext);
							
						}
						else if(!(Integer.parseInt(mob.substring(0,1))== 7 || Integer.parseInt(mob.substring(0,1)) == 8 || Integer.parseInt(mob.substring(0,1))== 9))
						{
							MyDialog.iPhone("Please enter valid mobile no",appContext);
						}
						else
						{
							
							// A blank city shows the city prompt and sends no request.
							if(!city.getText().toString().trim().equalsIgnoreCase(""))
							{
								boolean cityFound = false;
								String sc = city.getText().toString().trim();								
								// The city may have been typed rather than picked, in which case
								// onItemClick never ran. So city_id, CITY_NAME and the coordinates
								// are looked up again from the typed text.
								for (int i = 0; i < List_city.length; i++) {
									if(List_city[i].equalsIgnoreCase(sc))
									{
										cityFound = true;
										for (int j = 0; j < cityList.size(); j++) {					
											try {
												if (cityList.get(j).getString("City").equalsIgnoreCase(sc)) {
													city_id = cityList.get(j).getString("CityId");
													city_name = cityList.get(j).getString("City");
													   SharedPreferencesMethod.setString(appContext, "CITY_NAME", city_name);
													   latitude = cityList.get(j).getDouble("Latitude");
													   longitude =  cityList.get(j).getDouble("Longitude");					
												}
											} catch (Exception e) {
                                                e.printStackTrace();
                                                MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
											}
										}	
										break;											
									}
								}
								// The loading indicator is shown before the request, and the
								// getOTP callback dismisses it first.
								if(cityFound)
								{
									myLoading.loading("", getActivity());
									getOTP(mob);
								}
								else
								{
									MyDialog.iPhone(appContext.getResources().getString(R.string.service_not_available_in_your_city),appContext);
								}								
								
							}
							else
							{
								MyDialog.iPhone(appContext.getResources().getString(R.string.city),appContext);
							}
						}
					}
				});
		}
		catch (Exception e) {
            e.printStackTrace();
			MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
		}
	}
	/**
	 * Disables the TextMessageReceiver component through PackageManager; DONT_KILL_APP keeps the
	 * app process running during the change.
	 */
	public void disableBroadcastReceiver(){
	    ComponentName receiver = new ComponentName(appContext, TextMessageReceiver.class);
	    PackageManager pm = appContext.getPackageManager();

	    pm.setComponentEnabledSetting(receiver,
	            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	            PackageManager.DONT_KILL_APP);
	}
	/**
	 * Posts {"phone_no", "city"} to USER_BASE_URL + LOGIN through AQuery; the request runs
	 * asynchronously and its outcome is handled in the callback.
	 */
	public void getOTP(final String mobile_no) {
		
		try {			
			JSONObject input = new JSONObject();
			input.put("phone_no", mobile_no);
			input.put("city", city_id);
			String api_url = AlvaToAPI.USER_BASE_URL+AlvaToAPI.LOGIN;
			Log.d("url and paramt",api_url+" "+input);
			AQuery aq=new AQuery(appContext);
			aq.post(api_url, input, JSONObject.class,new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {
						Log.d("login return json:", ""+json);
						// Dismissed before any branch, so the spinner closes on success, failure
						// or a null reply.
						myLoading.dismiss_loading("", getActivity());
						if (json != null) {
							// The server's "message" text picks the branch; matching is exact and
							// case-sensitive, and any other text shows the generic error.
							if (json.getString("message").equals("Login successfully")) {
								SharedPreferencesMethod.setDoubleSharedPreference(appContext, "CITY_LAT", latitude);
								SharedPreferencesMethod.setDoubleSharedPreference(appContext, "CITY_LON", longitude);
								
								// On success the preferences receive the user id from "data", the
								// mobile number, city id, the "first_time" flag and LOG=true; the
								// host is then cast to AccountSetup, and any cast error lands in
								// the catch below.
								SharedPreferencesMethod.setString(appContext, "user_id", json.getString("data"));
								SharedPreferencesMethod.setString(appContext, "user_mobile_no", mobile_no);
								SharedPreferencesMethod.setString(appContext, "CITY", city_id);
								SharedPreferencesMethod.setString(appContext, "first_time_login", json.getString("first_time"));
								SharedPreferencesMethod.setBoolean(appContext, "LOG", true);
								((AccountSetup)appContext).displayFragment("otp");
							}
							else if (json.getString("message").equals("Request parameter not valid")) {
								MyDialog.iPhone(appContext.getResources().getString(R.string.otp_msg),appContext);
							} else if (json.getString("message").equals("Invalid Token")) {
								// An "Invalid Token" reply hands control to the shared logout
								// dialog instead of showing a message.
								LogoutDialog.logout(appContext);
							} else {
								MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error),appContext);
							}

						} else {
							// A null reply means no JSON came back; the status code then decides
							// whether a network error or the generic error is shown.
							if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
								MyDialog.iPhone(appContext.getResources().getString(R.string.network_error),appContext);

							} else {
								MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error),appContext);
							}
						}
					}  catch (Exception e) {
                        e.printStackTrace();
                        MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error),appContext);
					}
				}

			});
		} catch (Exception e) {
            e.printStackTrace();
			MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
		}
	}

}
