/*
 * Keeps one shared, app-wide copy of the masjid data: prayer times, announcements, videos and
 * programs, and schedules the alarms tied to them. Update requests go out through the
 * MohidDataConnector with a key built from string resources, and this object is handed to that
 * connector as its IMohidPlus listener. On a successful update, OnMohidUpdataData writes the
 * model's fields into default SharedPreferences and rebuilds the in-memory lists from those same
 * JSON strings. The getters rebuild a list from the stored preferences when it is empty, so data
 * survives a restart without a new download. Listeners are told of changes through an
 * UPDATE_SUCCESS FCMEvent posted on the default EventBus.
 */
package com.gallenex.mymohid;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallenex.mymohid.Announcements.AnnouncementInfo;
import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.PR.PRInfo;
import com.gallenex.mymohid.Utils.AlarmHelper;
import com.gallenex.mymohid.Utils.NotificationHelper;
import com.gallenex.mymohid.Videos.VideoInfo;
import com.gallenex.mymohid.mohiddataconnector.MohidDataConnector;
import com.gallenex.mymohid.mohiddataconnector.Utils.MyMV;
import com.gallenex.mymohid.mohiddataconnector.Utils.VolleySingleton;
import com.gallenex.mymohid.mohiddataconnector.datamodel.CommunicationInfo;
import com.gallenex.mymohid.mohiddataconnector.datamodel.IMohidPlus;
import com.gallenex.mymohid.mohiddataconnector.datamodel.MohidDataModel;
import com.gallenex.mymohid.mohiddataconnector.datamodel.PRInfo.PrCoupon;
import com.gallenex.mymohid.salat.SalatInfo;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper implements IMohidPlus {

	/**
	 * Rebuilt with the geocoded location on each calculateSunset call; it is not reused between
	 * calls.
	 */
	private SunriseSunsetCalculator calculator;
	ArrayList<JSONObject> jsonObjects;
	private Location location;
	FCMEvent notification;
	private EventBus eb = EventBus.getDefault();
	/**
	 * Starts as null and is created either lazily in getSalatList or in OnMohidUpdataData. Whether
	 * updateSalatInfo adds or replaces entries depends on whether this list is empty.
	 */
	private ArrayList<SalatInfo> salatList = null;
	private ArrayList<PRInfo> prInfoList = new ArrayList<>();
	private ArrayList<VideoInfo> videoInfoLIst = new ArrayList<>();
	/**
	 * Holds at most 10 announcements, with the newest on top; pushAnnouncement keeps that limit.
	 */
	private Stack<AnnouncementInfo> announcementStack = new Stack<>();
	/**
	 * Static and replaced on every getInstance call, so all instance methods use whichever context
	 * was passed last.
	 */
	private static Context context;

	private String m_address ="";
	private String m_zip_code ="";
	private String m_city ="";

	private String base = "";
	private String key =  "";

	private int retryCount = 0;

	private static UpdateHelper instance;

	// for annual timings
	private ArrayList<JSONArray> yearlySalatTimes = new ArrayList<>();



	// MAIN AND ACCENT COLORS OF THE APP
	//--------------------------------
	private String main_color = "";

	public void setMain_color(String main_color){
		this.main_color = main_color;
	}

	public void setAccent_color(String accent_color){
		this.accent_color = accent_color;
	}

	private String accent_color = "";

	/**
	 * Filled from the data model in parseCatInfo; it is empty until the first successful update.
	 */
	private String m_social_links = "";

	/**
	 * Set in the constructor from the connector, so it stays 0 until the singleton exists.
	 */
	public static int MohidSDKVersion;
	private MohidDataConnector mohidLibrary;
	private MohidDataModel data = null;

	// loading so library during initialization of the class
	static {
		// Runs once, when the class is initialized, before any instance exists; the native methods
		// below resolve against this library.
		System.loadLibrary("MyMohidData");
	}

	/**
	 * Hands out the single instance. The constructor reads the static context, so the context must
	 * be stored here before the first construction. Later calls still replace the stored context.
	 */
	public static UpdateHelper getInstance (Context ctx){
		context = ctx;
		if (instance == null)
			instance = new UpdateHelper();
		return instance;
	}


	public MohidDataConnector getMohidLibrary(){
		return mohidLibrary;
	}

	private void initializeSalatInfoList(){
		// Creates 14 placeholders so that updateSalatInfo later sees a non-empty list and replaces
		// entries by index instead of appending them.
		for(int i = 0; i< 14; i++){
			SalatInfo aSalatInfo = new SalatInfo();
			salatList.add(aSalatInfo);
		}
	}

	/**
	 * Passes itself to the connector as the IMohidPlus listener. The country resource overrides
	 * the default of localCountry.
	 */
	public UpdateHelper() {


		// instantiating Mohid Data Library
		// initializing data model & connection info
		mohidLibrary = new MohidDataConnector(this, context);
     	data =  MohidDataModel.getInstance(context);
		MohidSDKVersion = mohidLibrary.getSDKversion();
		localCountry =  context.getString(R.string.country);

	}

	public String getM_social_links() {
		return m_social_links;
	}



	/**
	 * Works out today's official sunset for the zip code stored under "zip_code", formatted as
	 * "hh:mm aa", for example "07:42 PM". It returns "" when no zip code is stored. If geocoding
	 * finds no match or throws IOException, lat and lng stay 0.0 and the sunset is computed for
	 * those coordinates.
	 */
	public String calculateSunset() {
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
		String m_zip_code = prf.getString("zip_code", "");
		String sunset = "";
		if (!m_zip_code.equals("")) {
			Geocoder coder = new Geocoder(context, Locale.getDefault());
			List<Address> address;
			double lat = 0.0;
			double lng = 0.0;
			try {
				// Only the first geocoder match is used.
				address = coder.getFromLocationName(m_zip_code, 1);
				Log.d("MMHD", "CALCULATING SUNSET ZIPCODE:" + this.m_zip_code);
				if (address.size() > 0) {
					lat = address.get(0).getLatitude();
					lng = address.get(0).getLongitude();
					Log.d("FHD_SLT", "CALCULATING SUNSET LAT:" + lat);
					Log.d("FHD_SLT", "CALCULATING SUNSET LONG:" + lng);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			location = new Location(lat, lng);
			// Uses the device's current time zone, so the formatted time is local wall-clock time.
			calculator = new SunriseSunsetCalculator(location, Calendar.getInstance().getTimeZone());

			Calendar ssCal = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());
			sunset = new SimpleDateFormat("hh:mm aa").format(ssCal.getTime());

		}

		return sunset;
	}

	/**
	 * Sends a GET request on the shared Volley queue under the tag "REQTYPE_GET_ADHAN_TIMINGS".
	 * The reply is only logged, and errors are ignored.
	 */
	public   void  getLatLong(String zip){
		String url = "http://api.aladhan.com/timings/?city=carol stream&country=USA";
		Log.d("FHD_SLT", "ADHAN API:"+url);

		final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					    Log.d("FHD_SLT", "ADHAN API RESULT:"+response.toString());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}

		);
		VolleySingleton.getInstance(context).addToRequestQueue(postRequest, "REQTYPE_GET_ADHAN_TIMINGS");

	}



	public MohidDataModel getData() {
		return data;
	}

	public ArrayList<JSONArray> getYearlySalatTimes() {
		return yearlySalatTimes;
	}


	/**
	 * Builds the lookup key by joining country, state, region and masjid name and uppercasing the
	 * result. For example, "us", "il", "r1" and "m" give "USILR1M". The key is saved under "key"
	 * with commit, which writes synchronously, before the connector is asked for data type 3.
	 */
	public void updateData(){

		String country = context.getString(R.string.country);
		String state = context.getString(R.string.state);
		String region = context.getString(R.string.region);
		String mdName = context.getString(R.string.masjid);
		String post_fix = context.getString(R.string.postfix);

		key = ( country + state + region + mdName).toUpperCase();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("key", key).commit();

		if (!key.equals("")) {
			mohidLibrary.updateMohidData(key, country, state, region, mdName, 3,post_fix);
		}
	}


	/**
	 * Uses the same key as updateData but passes type value 5, and does not save the key to
	 * preferences.
	 */
	public void updateCatData(){
		String country = context.getString(R.string.country);
		String state = context.getString(R.string.state);
		String region = context.getString(R.string.region);
		String mdName = context.getString(R.string.masjid);
		String post_fix = context.getString(R.string.postfix);

		key = ( country + state + region + mdName).toUpperCase();
		if (!key.equals("")) {
			mohidLibrary.updateMohidData(key, country, state, region, mdName, 5,post_fix);
		}

	}

	public void updatePrData() {
		mohidLibrary.updateMohidPrdata(4);

	}

	public void updateFrData() {
		mohidLibrary.updateMohidFrdata(2);

	}

	
	/**
	 * Replaces the program list with the entries of the "program_details" array, where each PRInfo
	 * gets its array index. Expiry alarms of the old entries are cancelled before the list is
	 * cleared, so stale reminders cannot fire. If the top-level JSON fails to parse, the exception
	 * is caught before anything is cleared, and the old list and alarms remain.
	 */
	private void initiPrList(String aJSONStr) {
		String [] prListStr;
		AlarmHelper alarmHelper = new AlarmHelper();
		JSONArray detailsArray;
		try {
			JSONObject jsonObject = new JSONObject(aJSONStr);
			detailsArray = jsonObject.getJSONArray("program_details");
			prListStr = new String[detailsArray.length()];
			for (int i = 0; i < detailsArray.length(); i++) {
				prListStr[i] = detailsArray.get(i).toString();
			}
			if(prInfoList== null){
				prInfoList = new ArrayList<>();
			} else {
				// removing all the alarms set
				// for previous PR list if we initialize again
				// preventing the pending alarms from
				// sending false reminder notifications
				for(PRInfo aPRInfo: prInfoList){
					PendingIntent alarmIntent = aPRInfo.getExpiryIntent();
					alarmHelper.deleteAlarm(context, alarmIntent);
				}
				prInfoList.clear();
			}
			for (int i = 0; i < prListStr.length; i++) {
                PRInfo aPRInfo = new PRInfo(context, prListStr[i], i);
				prInfoList.add(aPRInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Returns the coupon list of the matching program. The loop does not stop at the first match,
	 * so when ids repeat the last match wins. If nothing matches, it returns a new empty list.
	 */
	public ArrayList<PrCoupon> getCouponListForProgram(String prog_id){
		ArrayList<PrCoupon> couponList = new ArrayList<>();
		if(prInfoList!=null) {
			for (PRInfo aPRInfo : prInfoList) {
				if (aPRInfo.prog_id.equals(prog_id))
					couponList = aPRInfo.PRcouponsList;
			}
		}
	  return couponList;
	}

	/**
	 * Clears the stack and then pushes the entries in array order, so the last array element ends
	 * up on top. An entry missing "an_date" or "ann_desc" stops parsing, and the entries before it
	 * are kept. Empty JSON leaves the stack empty.
	 */
	private void initAnnouncementStack(String json){
		if(announcementStack == null){
			announcementStack = new Stack<>();
		} else {
			announcementStack.clear();
		}
		Log.d("MMHD", "INITIALIZING ANNOUNCEMENT STACK ...");

		String announDate;
		String announDesc;
		if(!json.equals("")){
			try {
				JSONArray aJSONAnnounArray = new JSONArray(json);
				Log.d("MMHD", "NUMBER OF ANNOUNCEMENTS:" + aJSONAnnounArray.length());
				for (int j = 0; j < aJSONAnnounArray.length(); j++) {
					JSONObject aJSONAnnoun = (JSONObject) aJSONAnnounArray.get(j);
					announDate= aJSONAnnoun.getString("an_date");
					announDesc = aJSONAnnoun.getString("ann_desc");
					// Because of the 10-entry cap, an array of 12 announcements keeps only entries
					// 2 to 11.
					pushAnnouncement(new AnnouncementInfo(announDesc, announDate));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public boolean canAccessLocation() {
		return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
	}

	public boolean hasPermission(String perm) {
		// Returns true only when the permission is granted to the current context.
		return(PackageManager.PERMISSION_GRANTED==context.checkSelfPermission(perm));
	}

	/**
	 * Rebuilds the prayer-time entries from either a JSON array or a notification text,
	 * reschedules their alarms, and sends one summary notification when iqamah times differ from
	 * those already in memory. A JSONException anywhere ends the whole update at that point.
	 */
	public void updateSalatInfo(String aJSONStr) {
		String salatTitle, salatTime;
		String adhanTime = "";
		JSONArray aJsonArray;
		int changeCounter = 0;
		boolean isSalatTimeChangeNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("salatTimeChangeNotification", true);


		try {
		  	// The notification format is "<text>?title*iqamah*adhan|title*iqamah*adhan...". For
		  	// example, "Iqamah Time Change?Fajr*5:30 AM*5:10 AM|Zuhr*1:30 PM*1:00 PM" becomes two
		  	// objects with p_title, p_iqamah_time and p_adhan_time. Only the segment after the
		  	// first "?" is read.
		  	if (aJSONStr.contains("Iqamah Time Change")) {

			  	aJsonArray = new JSONArray();

				String[] customTitleArray = aJSONStr.split("\\?");
				String[] titleTimes = customTitleArray[1].split("\\|");

				JSONObject tempObject ;
				for(String str : titleTimes){
					tempObject = new JSONObject();
					String [] titleTime = str.split("\\*");
					tempObject.put("p_title", titleTime[0]);
					tempObject.put("p_iqamah_time", titleTime[1]);
					tempObject.put("p_adhan_time", titleTime[2]);
					aJsonArray.put(tempObject);
				}

			} else {
				aJsonArray = new JSONArray(aJSONStr);
			}

			// an empty list gets filled, otherwise its entries are replaced
			boolean isSalatListEmpty = salatList.isEmpty();

			String timeChanged = "";
			SalatInfo aSalatInfo;
			// These five stored adhan times are the fallback for entries 0 to 4 that have no
			// p_adhan_time of their own. If the stored JSON can't be parsed or lacks a key, the
			// method ends here before any entry changes.
			String salatJSONStr = PreferenceManager.getDefaultSharedPreferences(context).getString("mohid_adhan_timmings","");
			JSONObject jsonObject = new JSONObject(salatJSONStr);


			String[] salatArray = {jsonObject.getString("fajar_time"),
					jsonObject.getString("zuhr_time"),
					jsonObject.getString("asr_time"),
					jsonObject.getString("maghrib_time"),
					jsonObject.getString("isha_time")
			};

			for (int i = 0; i < aJsonArray.length(); i++) {
				aSalatInfo = new SalatInfo();
				adhanTime = "";
				JSONObject aSalatObject = aJsonArray.getJSONObject(i);

				if (aSalatObject != null) {
					salatTitle = aSalatObject.getString("p_title");
					salatTime = aSalatObject.getString("p_iqamah_time");


					if(aSalatObject.has("p_adhan_time")) {
						adhanTime = aSalatObject.getString("p_adhan_time");

						// check to see if the salat timings have changed
						// by comparing with the information we already have stored; a list still
						// empty or an empty placeholder holds no time to compare with
						String previousIqamahTime = isSalatListEmpty ? "" : salatList.get(i).getSalat_time();

						// Index 3 is left out of change detection. Its time may be text replaced
						// by a calculated sunset, so it would not compare equal to the stored
						// value.
						if ( i != 3 && !previousIqamahTime.equals("") && !previousIqamahTime.equals(salatTime)){
							// Each change adds one tab-padded line, for example "Zuhr\t\t-\t\t1:30
							// PM\n", to the notification body.
							timeChanged += ( salatTitle +"\t\t-\t\t"+ salatTime+"\n" );
							changeCounter++;
						}
					} else if(i>=0 && i<=4) {
						adhanTime = salatArray[i];
					}

					aSalatInfo.setMhid_adhan_time(adhanTime);

					aSalatInfo.setSalat_title(salatTitle);


					if(i == 3) {
						// Extracting the text string for sunset
						// from the JSON string

						if(!salatTime.equals("") && MyMV.isText(salatTime) ) {
							aSalatInfo.setSalat_text_string(salatTime);
							Log.d("FHD_DBG"," MAGHRIB using SUNSET CALCULATION:"+salatTime);
							// Replacing the text string with actual time
							salatTime = calculateSunset();
						}
					}

					aSalatInfo.setSalat_time(salatTime);
					Log.d("FHD_DBG", ">>>>>SETTING TIME FOR :"+salatTitle +"-"+salatTime+"IN MEMORY");
					aSalatInfo.setSalat_tag(i);
					aSalatInfo.setIsText(MyMV.isText(salatTime));

				} else {
					aSalatInfo.setSalat_title("");
					aSalatInfo.setSalat_time("");
					aSalatInfo.setSalat_tag(i);
					aSalatInfo.setIsText(true);
				}

				// updating the alarms for salat adhan, mute & alert notifications
				if(i>=0 && i<=4 || i==6 || i==8 || i==10) {
					refreshMuteAlarm(aSalatInfo, i);
				}


				// either initialize the salat info list
				// with the time or set it
				if (!isSalatListEmpty) {
					salatList.set(i, aSalatInfo);
				} else {
					salatList.add(i, aSalatInfo);
				}
			}

			// The preference defaults to true, so notifications are sent unless the user turned
			// them off.
			if(isSalatTimeChangeNotificationEnabled &&
					changeCounter > 0)
				sendNotification(timeChanged, "Iqamah Time Change");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Delivers the notification in the form fitting the Android version.
	 */
	public void sendNotification(String aNotificationText, String contentTitle) {
		// Android O is API 26; from that version on, notifications go through the helper's
		// O-specific path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.sendNotification_O(context, aNotificationText, contentTitle);
		} else {
			NotificationHelper.sendNotification_N(context, aNotificationText, contentTitle);
		}
	}



	/**
	 * Cancels the entry's existing alert and mute alarms and then schedules new ones from its
	 * current time and title. The alert lead time comes from the "alert_timer" preference, which
	 * defaults to "20". A non-numeric value throws NumberFormatException out of this method before
	 * any alarm is touched.
	 */
	public void refreshMuteAlarm(SalatInfo aSalatInfo, int salatTag) {
		PendingIntent alarmIntent;
		AlarmHelper alarmSetter = new AlarmHelper();
		String alertTimerStr;
		int alert_time;

		alertTimerStr =  PreferenceManager.getDefaultSharedPreferences(context).
				getString("alert_timer", "20");

		alert_time = Integer.parseInt(alertTimerStr);

		// removing mute and alert alarms
		alarmIntent = aSalatInfo.getAlertIntent();
		alarmSetter.deleteAlarm(context, alarmIntent);

		alarmIntent = aSalatInfo.getMuteIntent();
		alarmSetter.deleteAlarm(context, alarmIntent);

		// setting mute alarm
		alarmIntent = alarmSetter.addMuteAlarm(context, aSalatInfo.getSalat_time(), salatTag,
				aSalatInfo.getSalat_title());
		// setting the alert alarm
		PendingIntent alertPendingIntent = alarmSetter.addAlertAlarm(context, aSalatInfo.getSalat_time(),
				salatTag, aSalatInfo.getSalat_title(), alert_time);

		// When the helper returns null, the entry keeps its previous intent reference.
		if (alarmIntent != null)
			aSalatInfo.setMuteIntent(alarmIntent);

		if (alertPendingIntent != null)
			aSalatInfo.setAlertIntent(alertPendingIntent);

	}

	/**
	 * Creates the list on first use. When it is empty, it refills the list from the
	 * "salat_timmings" preference, but only on KitKat and later. With nothing stored, it returns
	 * an empty list.
	 */
	public ArrayList<SalatInfo> getSalatList() {
		String salatJSONStr  = PreferenceManager.getDefaultSharedPreferences(context).getString("salat_timmings","");
		if (salatList == null) {
			Log.d("MMHD", "Instantiating SalatList...");
			salatList = new ArrayList<>();
		}

		if (salatList.isEmpty()) {
			Log.d("MMHD", "SALATLIST is EMPTY...");
			if (!salatJSONStr.equals("")){
				Log.d("MMHD", "Re-populating SalatList...");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					updateSalatInfo(salatJSONStr);
				}
			} else {
				Log.d("MMHD", "Salat_timmings in Preference is also empty....");
			}
		}

		return salatList;
	}

	/**
	 * Rebuilds the stack from the "announcements" preference only when the stack is empty and
	 * something is stored; otherwise it returns the stack in memory.
	 */
	public Stack<AnnouncementInfo> getAnnouncementStack(){

		String announString  = PreferenceManager.getDefaultSharedPreferences(context).
				getString("announcements","");
		Log.d("MMHD","ANNOUNCEMENT STR:"+announString);
		Log.d("MMHD","ANNOUNCEMENT STACK SIZE:"+announcementStack.size());

		if(!announString.equals("") && announcementStack.size() == 0){
			Log.d("MMHD","Instantiating Announcement Stack again ....");
			initAnnouncementStack(announString);
		}
			return announcementStack;
	}

	public void pushAnnouncement(AnnouncementInfo aAnnoun){
		// Removes the bottom (oldest) element, not the top, so the newest announcements survive
		// the cap of 10.
		if (announcementStack.size() == 10) {
			announcementStack.remove(0);
		}
		// adding it to the stack
		announcementStack.push(aAnnoun);
	}

	public boolean isAnnouncementStackEmpty(){
		return announcementStack.isEmpty();
	}

	public ArrayList<VideoInfo> getVideoInfoLIst() {
		return videoInfoLIst;
	}

	public boolean isVideoListEmpty(){
		return videoInfoLIst.isEmpty();
	}



	/**
	 * Rebuilds the program list from the "pr_details" preference only when the list is empty and
	 * something is stored.
	 */
	public ArrayList<PRInfo> getPrInfoList() {
		String aPRJSONStr = PreferenceManager.getDefaultSharedPreferences(context).getString("pr_details", "");

		if(!aPRJSONStr.equals("") && prInfoList.size() == 0){
			Log.d("MMHD","Instantiating Announcement Stack again ....");
			initiPrList(aPRJSONStr);
		}
		return prInfoList;
	}

	public void setPrInfoList(ArrayList<PRInfo> prInfoList) {
		this.prInfoList = prInfoList;
	}

	// --------------------------------------------------------------------
	// ------ NATIVE METHODS PROVIDED BY THE NATIVE LIBRARY  ---------------
	// ------------------------------------------------------------------

	public native String  getUApi();
	/**
	 * Implemented in the MyMohidData native library loaded by the static block; getKey's result is
	 * hashed by get_SHA_512_SecurePassword.
	 */
	public native String  getPApi();
	public native String getPrApi();
	public native String getPrRegApi();
	public native String getKey();

	public native String getFrApi();
	public native String getFrDonApi();
	public native String getFrFeeApi();

	public native String getDonApi();

   // ------------------------------------------------------------------

	public static String currInuse = "$";
	public static String localCountry = "us";


	/**
	 * Hashes the native key with SHA-512 over the UTF-8 bytes of the key followed by the salt. It
	 * then writes the digest as lowercase hex and Base64-encodes that hex text without line wraps.
	 * If either checked exception occurs, it returns null.
	 */
	public String get_SHA_512_SecurePassword() {
		String passwordToSecure = getKey();
		String generatedPassword = null;
		String salt = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(passwordToSecure.getBytes("UTF-8"));
			byte[] bytes = md.digest(salt.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1. For
				// example, byte 0x0a becomes 0x10a, then "10a", then "0a". The 64 digest bytes
				// give 128 hex characters, which Base64 turns into 172 characters.
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			generatedPassword = Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return generatedPassword;
	}


	/**
	 * Copies the model's masjid details into preferences and then rebuilds the announcements,
	 * videos and prayer times from the same strings. The address joins its parts with single
	 * spaces even when a part is empty.
	 */
	private void parseCatInfo() {


		String m_name = data.getName();

		String addr_1 = data.getAddress_1();
		String addr_2 = data.getAddress_2();
		m_city = data.getAddress_city();
		String zip = data.getZip();
		String state = data.getAddress_state();
		String country = data.getAddress_country();

		m_address = addr_1 + " " + addr_2 + " " + m_city + " " + state + " " + country + " " + zip;

		String phone = data.getM_phone();
		String email = data.getM_email();
		String website = data.getM_website();
		String use_mohid_azan_sw = data.getUse_m_adhan();
		String salat_timmings = data.getSalatJsonStr();
		String mhd_adhan_salat_timings = data.getAdhanTimesJsonStr();
		String announcements = data.getAnnouncementsJsonStr();
		m_social_links    = data.getSocialMediaLinksJsonStr();
		String donationCats = data.getDonationCategoryJsonStr();
		String videos = data.getVideosJsonStr();
		// Each apply updates the in-memory preferences at once. That lets updateSalatInfo and
		// calculateSunset, called below, read the new "mohid_adhan_timmings" and "zip_code"
		// values.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("zip_code", zip).apply();// for salat time calculation
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_zip", zip).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_city", m_city).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("salat_timmings", salat_timmings).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mohid_adhan_timmings", mhd_adhan_salat_timings).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_name", m_name).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_address", m_address).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("announcements", announcements).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_email", email).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_phone", phone).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("m_site", website).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("use_mohid_azan_time", use_mohid_azan_sw).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("categories", donationCats).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("social_links", m_social_links).apply();


		initAnnouncementStack(announcements);
		initVideos(videos);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			updateSalatInfo(salat_timmings);
		}
	}



	/**
	 * Clears the list and then adds one VideoInfo per array entry. Each entry needs v_title,
	 * v_link, description, thumbnails.default.url, v_id and v_published. A missing key stops
	 * parsing, and the videos added so far are kept.
	 */
	private void initVideos(String videoJSONStr) {
		if(videoInfoLIst == null){
			videoInfoLIst = new ArrayList<>();
		}else{
			videoInfoLIst.clear();
		}
		String v_id;
		String v_title;
		String v_link;
		String v_published;
		String thumbnail;
		String desc;
		VideoInfo aVideoInfo;

		try {
			if(!videoJSONStr.equals("")) {
				JSONArray aJSONVideoArray = new JSONArray(videoJSONStr);
				for (int j = 0; j < aJSONVideoArray.length(); j++) {
					JSONObject aJSONVideo = (JSONObject) aJSONVideoArray.get(j);
					v_title = aJSONVideo.getString("v_title");
					v_link = aJSONVideo.getString("v_link");
					desc = aJSONVideo.getString("description");
					JSONObject thumbnails = aJSONVideo.getJSONObject("thumbnails");
					thumbnails = thumbnails.getJSONObject("default");
					thumbnail = thumbnails.getString("url");
					Log.d("FHD_DBG", "THUMB URL:" + thumbnail);
					v_id = aJSONVideo.getString("v_id");
					v_published = aJSONVideo.getString("v_published");
					aVideoInfo = new VideoInfo(v_title, v_link, desc, thumbnail, v_id, v_published);
					videoInfoLIst.add(aVideoInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the yearly list with each array found under "yearly_timings", in the order the keys
	 * are iterated. On a JSONException, the list keeps whatever was added before the failure.
	 */
	private  void parseYearlySalatInfo(String yearlySalatJSONStr){
		JSONObject jsonObject;
		yearlySalatTimes.clear();


		try {
			jsonObject = new JSONObject(yearlySalatJSONStr);
			JSONObject jsonObjectChild;
			jsonObjectChild = jsonObject.getJSONObject("yearly_timings");
			Iterator<String> iterator = jsonObjectChild.keys();
			JSONArray aJsonArray;
			while (iterator.hasNext()) {
				String currentDynamicKey = iterator.next();
				aJsonArray = (JSONArray) jsonObjectChild.get(currentDynamicKey);
				yearlySalatTimes.add(aJsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("FHD_DBG","YEARLY DATA NOT AVAILABLE.....");
		}

	}

	/**
	 * Required by IMohidPlus; this callback and the other empty ones below do nothing.
	 */
	@Override
	public void OnMohidVersionCheckResponse(boolean isnewversionAvailable, String info) {
	}

	@Override
	public void OnMohidAuthenticate(String s, CommunicationInfo communicationInfo, int i) {

	}

	@Override
	public void OnMohidAlarmTrigger(Intent intent) {

	}

	@Override
	public void OnMohidTransactionResult(String s) {

	}

	@Override
	public void OnMohidSubscriptionResult(String s) {

	}

	@Override
	public void OnMohidRegIdStoreResult(String response) {
		Log.d("FHD_DBG","MOHID store_reg_id result:"+response);
	}

	@Override
	public void OnMohidHeartbeatResult(String s) {

	}

	@Override
	public void OnGetAddressUkResult(JSONObject jsonObject) {

	}

	@Override
	public void OnMohidUserSearchResult(String s) {

	}

	/**
	 * Handles the result of an update request by type: 3 and 6 only show a toast, 1 applies the
	 * new data, and any other value does nothing beyond creating the list.
	 */
	@Override
	public void OnMohidUpdataData(MohidDataModel aMohidData, int type) {

		// saving other related information
		String  fr_info = "";
		String  pr_info = "";
		FCMEvent FHD_event = new FCMEvent("UPDATE_SUCCESS");

		// These strings come from the data model held before aMohidData replaces it on the next
		// line.
		fr_info = data.getFrJsonStr();
		pr_info = data.getPrJsonStr();

		this.data = aMohidData;

		// Makes sure the list exists and holds 14 placeholders before parseCatInfo fills it by
		// index.
		if(salatList== null){
			salatList = new ArrayList<>();
			initializeSalatInfoList();
		}

		// Update No Data
		if(type == 3){
			Toast.makeText(context, "[0x001A]"+"No update Received Please check URL or Network Settings !", Toast.LENGTH_SHORT).show();
		} else if( type == 6){
			Toast.makeText(context, "[0x002A]"+"UPDATE FAILURE - INVALID DATA !", Toast.LENGTH_LONG).show();
		}else
		// update Success
		if(type == 1) {

			// Everything in this block runs only for type 1, including storing the fundraiser and
			// program data and posting the event.
			if(this.data== null)	return;
			currInuse = this.data.getCurrency();
			//checking for empty values
			main_color = this.data.getMain_app_color();
			accent_color = this.data.getAccent_app_color();
			if(main_color.equals("")) main_color = "#2C3E50" ;
			if(accent_color.equals("")) accent_color = "#FC4349" ;

			// Color.parseColor throws IllegalArgumentException on a malformed color string, which
			// ends the update before any preferences are written.
			int mainColorInt = Color.parseColor(main_color);
			int accentColorInt = Color.parseColor(accent_color);
			// storing color information
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("main_color_id", mainColorInt).apply();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("accent_color_id", accentColorInt).apply();

			// Parsing category information
			parseCatInfo(); // storing it in sharedPreferences

		// restoring the fundraisers and programs info to the
		// shared preferences from the data model
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fr_details",fr_info).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pr_details",pr_info).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recurring_allowed",this.data.getRecurringAllowed()).apply();


		// The program list is rebuilt only when there is program data; otherwise the old list and
		// its alarms stay.
		if(!pr_info.equals(""))
			initiPrList(pr_info);

			FHD_event.setData("UPDATE_SUCCESS");
			EventBus.getDefault().post(FHD_event);
		}
	}

	/**
	 * Stores the new program JSON and rebuilds the program list when it is non-empty. It posts
	 * UPDATE_SUCCESS in either case.
	 */
	@Override
	public void OnMohidUpdatePrograms(String prDetailsJSONStr) {
		FCMEvent FHD_event = new FCMEvent("UPDATE_SUCCESS");
		// Storing program information
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pr_details",prDetailsJSONStr).apply();
		if(!prDetailsJSONStr.equals(""))
			initiPrList(prDetailsJSONStr);
		Log.d("MMHD","PR UPDATED !!!\nPRDETAILS:"+prDetailsJSONStr);

		FHD_event.setData("UPDATE_SUCCESS");
		EventBus.getDefault().post(FHD_event);
	}

	/**
	 * Only the stored fundraiser JSON changes; no in-memory list is rebuilt before the event is
	 * posted.
	 */
	@Override
	public void OnMohidUpdateFundRaiser(String frDetailsJSONStr) {
		FCMEvent FHD_event = new FCMEvent("UPDATE_SUCCESS");
		// Storing fundraiser information
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fr_details",frDetailsJSONStr).apply();

		Log.d("MMHD","FR DATA UPDATED !!!\nFRDETAILS:"+frDetailsJSONStr);
		FHD_event.setData("UPDATE_SUCCESS");
		EventBus.getDefault().post(FHD_event);
	}

	/**
	 * Replaces the yearly prayer-time arrays returned by getYearlySalatTimes.
	 */
	@Override
	public void OnMohidUpdateYearlySalat(String aSalatJSONStr) {

		parseYearlySalatInfo(aSalatJSONStr);


	}

	@Override
	public void OnMohidNetworkConnectionError(int type, String title, String msg) {
	}
}
