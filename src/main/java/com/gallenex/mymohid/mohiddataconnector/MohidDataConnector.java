/*
 * Connects the app to its backend over Volley and keeps the shared data model and the default
 * shared preferences in step with the server. Authentication runs in two steps: authenticateUser
 * fetches a host prefix, postfix and subdomain, and authenticateUserWithKey then fetches the key's
 * state, region and masjid. createAddresses turns those into the stored "postUrl" and "getUrl",
 * and every later download or post builds on them, so the addresses must be set before data is
 * fetched. Results reach the caller only through the IMohidPlus delegate callbacks. When JSON
 * fails, settings and version checks fall back to plain text files read by readFile.
 */
package com.gallenex.mymohid.mohiddataconnector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.gallenex.mymohid.mohiddataconnector.Utils.ConnectionDetector;
import com.gallenex.mymohid.mohiddataconnector.Utils.VolleySingleton;
import com.gallenex.mymohid.mohiddataconnector.datamodel.CommunicationInfo;
import com.gallenex.mymohid.mohiddataconnector.datamodel.IMohidPlus;
import com.gallenex.mymohid.mohiddataconnector.datamodel.MohidDataModel;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state apart from the three host parts and the two derived addresses;
 * everything else lives in the shared data model or in the shared preferences.
 */
public class MohidDataConnector {

    /**
     * Receives every result, because the public methods return nothing and report only through
     * callbacks on this object.
     */
    private IMohidPlus delegate;
    private Context    context;
    /**
     * Shared model obtained through MohidDataModel.getInstance; the parse methods write into it
     * and the delegate is handed it or values taken from it.
     */
    private MohidDataModel data;

    /**
     * Programs endpoint, recomputed from the stored "postUrl" each time updateMohidPrdata runs.
     */
    private String PRAddress;
    /**
     * Tickets endpoint, recomputed from the stored "postUrl" each time updateMohidFrdata runs.
     */
    private String FRAddress;
    /**
     * Filled only by the first authentication response; until then authenticateUserWithKey would
     * build its URL from empty parts, starting with ".".
     */
    private String pstfix = "";
    private String prfix  = "";
    private String subdomain   = "";

    /**
     * The constructor rewrites the stored URLs before anything else reads them. Example: a stored
     * get URL containing "kiosk" becomes the same URL with "api" in its place. The default "NONE"
     * contains neither word, so it passes through unchanged.
     */
    public MohidDataConnector(IMohidPlus callerClass, Context ctx){
        delegate = callerClass;
        context  = ctx;
        data     = MohidDataModel.getInstance(context);

        // The "NONE" defaults are the marker that updateMohidData later checks to refuse building
        // requests.
        String getUrl  = getSharedPrefs().getString("getUrl", "NONE");
        String postUrl = getSharedPrefs().getString("postUrl", "NONE");

        String base_get_url, base_post_url;
        // The get URL has both "kiosk" and "mymohid" replaced, while the post URL below has only
        // "mymohid" replaced; the other methods replace "kiosk" in the post URL themselves.
        base_get_url = getUrl.replace("kiosk", "api");
        base_get_url = base_get_url.replace("mymohid", "api");

        base_post_url = postUrl.replace("mymohid", "api");

        // apply() writes asynchronously, but SharedPreferences updates its in-memory copy at once,
        // so the reads just below already see the rewritten values.
        getSharedPrefs().edit().putString("getUrl", base_get_url).apply();//getAddress
        getSharedPrefs().edit().putString("postUrl", base_post_url).apply();

        data.getCommInfo().setPostAddress(getSharedPrefs().getString("postUrl", "NONE"));
        data.getCommInfo().setGetAddress(getSharedPrefs().getString("getUrl", "NONE"));
    }

    //Default shared preferences of the current context
    private SharedPreferences getSharedPrefs() {
        // Resolved on every call instead of being cached; each read and write in this class goes
        // through the default preferences of the context passed to the constructor.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Second authentication step, reached only from authenticateUser's success path once prfix,
     * subdomain and pstfix are filled. A full valid response ends in OnMohidAuthenticate with code
     * 1. A response missing fields, an invalid response, a ServerError or a ParseError falls back
     * to the settings text file. Timeouts and network errors only show a toast, so the delegate
     * hears nothing in that case.
     */
    private void authenticateUserWithKey (final String key, final int networkTypePriv){
        // Example: prefix "P", subdomain "c", postfix "F" and key "k" give
        // "Pc.F/masjid/plus/api/authenticate/k".
        String url = prfix + subdomain + "." + pstfix + "/masjid/plus/api/authenticate/" + key;

        JsonObjectRequest authJson = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // All four fields must be present even though only state, region and masjid
                    // are read; the country is taken from the earlier subdomain instead.
                    if (response.has("country") && response.has("state") && response.has("region") && response.has("masjid")) {
                        try {
                            // parseSettingsJson returns false when any of state, region or masjid
                            // is "NONE", and that case falls back to the text file as well.
                            if (!parseSettingsJson(response, key))//invalid
                                downloadSettingsTextFile(key);
                            else
                                delegate.OnMohidAuthenticate(key, data.getCommInfo(), 1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloadSettingsTextFile(key);
                        }
                    }else{
                        downloadSettingsTextFile(key);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of Volley's NetworkError, so it has to be tested
                // before the NetworkError branch or it would land there.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "[0x1A01]No Connection or Network Timeout - Authentication Failure ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Re-trying Settings Download...", Toast.LENGTH_LONG).show();
                    downloadSettingsTextFile(key);
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "[0x1A02]Network Error - Authentication Failure ...", Toast.LENGTH_LONG).show();
                } else//ParseError or other
                    downloadSettingsTextFile(key);
            }
        });

        // 15 second timeout with zero retries and a backoff multiplier of 1, so there is one
        // attempt of at most 15 seconds before the error listener runs.
        authJson.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // ProviderInstaller updates the platform security provider through Google Play services
        // before the HTTPS request. Any exception is swallowed and the request is queued
        // regardless.
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            e.getMessage();
        }
        VolleySingleton.getInstance(context).addToRequestQueue(authJson, "GET_UPGRADE_VERSION_TAG");
    }


    /**
     * Entry point for authentication. Only networkType 1 is handled; any other value returns
     * without a request or a callback. The response supplies the host parts that
     * authenticateUserWithKey and parseSettingsJson read from the fields, so those fields are
     * valid only after this response.
     */
    public void authenticateUser(final String key, final int networkType){
        String url = "https://portal-host.example/masjid/plus/api/get_default_host/" + key;

        if (networkType == 1) {//type: json

            JsonObjectRequest authJson = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        // All three parts must be present; without them, or on a JSONException
                        // while reading them, authentication skips the second request and goes
                        // straight to the text-file fallback.
                        if (response.has("prefix") && response.has("postfix") && response.has("subdomain")) {
                            try {
                                prfix     = response.getString("prefix");
                                pstfix    = response.getString("postfix");
                                subdomain = response.getString("subdomain");

                                // The key request is chained from inside this callback, so it
                                // always runs after the three fields have been assigned.
                                authenticateUserWithKey(key, networkType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloadSettingsTextFile(key);
                            }
                        }else{
                            downloadSettingsTextFile(key);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as authenticateUserWithKey: network failures only show a
                    // toast, while server and other errors retry through the text file.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(context, "[0x1A01]No Connection or Network Timeout - Authentication Failure ...", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(context, "Re-trying Settings Download...", Toast.LENGTH_LONG).show();
                        downloadSettingsTextFile(key);
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(context, "[0x1A02]Network Error - Authentication Failure ...", Toast.LENGTH_LONG).show();
                    } else//ParseError
                        downloadSettingsTextFile(key);
                }
            });

            authJson.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (Exception e) {
                e.getMessage();
            }
            VolleySingleton.getInstance(context).addToRequestQueue(authJson, "GET_UPGRADE_VERSION_TAG");
        }
    }

    /**
     * Final authentication outcome when the JSON route fails. It reports code 1 with the model's
     * communication info when a matching settings line was found, otherwise code 2 with null. It
     * runs readFile, which blocks the calling thread until the file has been read.
     */
    private void downloadSettingsTextFile (final String key){
        if(downloadSettings(key)) { //success
            delegate.OnMohidAuthenticate(key, data.getCommInfo(), 1);
        }
        else//invalid
            delegate.OnMohidAuthenticate(key, null, 2);
    }

    /**
     * Builds a fresh CommunicationInfo from the response plus the three host fields and stores it
     * in the model before the addresses are derived. The key is written with commit(), so it is on
     * disk before createAddresses runs.
     */
    private boolean parseSettingsJson (JSONObject response, String key) throws JSONException {
        CommunicationInfo commObj;

        commObj = new CommunicationInfo();
        // The country slot holds the subdomain returned by the first step, not the response's
        // "country" field.
        commObj.setCountry(subdomain);
        commObj.setState(response.getString("state"));
        commObj.setRegion(response.getString("region"));
        commObj.setMasjid(response.getString("masjid"));
        commObj.setPrefix(prfix);
        commObj.setPostfix(pstfix);

        getSharedPrefs().edit().putString("kiosk_key", key).commit();
        data.setCommInfo(commObj);
        return createAddresses(commObj);//true if successful
    }

    //****************************************************************
    public String getFlashScreenUrl (){
        // Appends "/get_portal" to the post address held in the model's communication info, so it
        // reflects the last successful createAddresses or the address set by the constructor.
        return (data.getCommInfo().getPostAddress() + "/get_portal");
    }
    //****************************************************************

    private boolean createAddresses(CommunicationInfo commObj) {
        // Derives both endpoints from the six parts of commObj, stores them with commit() and puts
        // commObj into the model. It returns false and shows a toast when state, region or masjid
        // equals "NONE". Example: prefix "P", country "c", postfix "F", state "s", region "r",
        // masjid "m" give post "Pc.F/s/r/m/masjid/plus/api" and get
        // "Pc.F/s/r/m/masjid/plus/api/get_categories".
        String prefix   = commObj.getPrefix();
        String postfix  = commObj.getPostfix();
        String country  = commObj.getCountry();
        String state    = commObj.getState();
        String region   = commObj.getRegion();
        String masjid   = commObj.getMasjid();

        if ((!state.equals("NONE")) && (!region.equals("NONE")) && (!masjid.equals("NONE"))) {
            String postAddress = prefix + country + "." + postfix + "/" + state + "/";
            postAddress += (region + "/" + masjid + "/masjid/plus/api");

            String getAddress = prefix + country + "." + postfix + "/" + state + "/";
            getAddress += (region + "/" + masjid + "/masjid/plus/api/get_categories");

            commObj.setPostAddress(postAddress);
            commObj.setGetAddress(getAddress);

            // Stored with commit() rather than apply(), so the preferences are updated as soon as
            // this returns; updateYearlyMasjidSalatAdhanData reads "postUrl" right after calling
            // this.
            getSharedPrefs().edit().putString("postUrl", commObj.getPostAddress()).commit();
            getSharedPrefs().edit().putString("getUrl", commObj.getGetAddress()).commit();

            data.setCommInfo(commObj);
        } else {
            Toast.makeText(context, "[0x1A03]EMPTY Settings!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Looks up the key in a remote settings text file. An empty key returns false without any
     * network access. Only the first line of the file is read, via readFile. The first entry that
     * matches and yields addresses returns true.
     */
    private boolean downloadSettings (String key){
        String cntry, stt, regn, msjd;

        CommunicationInfo commObj = new CommunicationInfo();

        if (!key.equals("")) {
            // readFile returns "Problem reading the file" when reading fails, and that text fails
            // the prefix check below, so a download failure ends in false.
            final String settings = readFile("http://files-host.example/apk/kiosk_settings.txt");

            if (settings.startsWith("KIOSKSETTINGS")) {
                Log.d("FHD_DBG", "VALID SETTINGS:" + settings + "\n");

                // Example: "KIOSKSETTINGS_abc:c:s:r:m_def:c2:s2:r2:m2" splits into the header and
                // two entries; the loop starts at index 1 to skip the header.
                String[] settingsArr = settings.split("_");

                for (int i = 1; i < settingsArr.length; i++) {
                    Log.d("FHD_DBG", "SETTING:(" + key + ")" + settingsArr[i] + "\n");
                    // Each entry needs exactly five colon-separated word fields; entries of any
                    // other shape are skipped. No field can contain "_" because the line was
                    // already split on it.
                    if(settingsArr[i].matches("\\w+:\\w+:\\w+:\\w+:\\w+")) {

                        String[] settingsSubArr = settingsArr[i].split(":");

                        // Only the entry's first field is lowercased; the key is compared as
                        // passed, so a key containing uppercase letters never matches.
                        if (settingsSubArr[0].toLowerCase().equals(key)) {
                            Log.d("FHD_DBG", "MATCH:(" + key + ")" + settingsSubArr[0] + "\n");

                            cntry = settingsSubArr[1];
                            stt   = settingsSubArr[2];
                            regn  = settingsSubArr[3];
                            msjd  = settingsSubArr[4];

                            commObj.setCountry(cntry);
                            commObj.setState(stt);
                            commObj.setRegion(regn);
                            commObj.setMasjid(msjd);

                            getSharedPrefs().edit().putString("kiosk_key", key).commit();

                            data.setCommInfo(commObj);
                            // An entry whose state, region or masjid is "NONE" does not end the
                            // search; the loop goes on to later entries.
                            if (createAddresses(commObj))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    //******************************************************************
    //************************* UPGRADE DATA ***************************
    //******************************************************************
    public void checkLatestAvailableVersion(final int currentVersionCode) {

        // Version check against a JSON endpoint. An update is reported only through
        // OnMohidVersionCheckResponse(true, location); the "no update" and failure outcomes only
        // show toasts. A missing "version", a currentVersionCode of 0 or less, a ServerError or an
        // unlisted error falls back to the text file.
        String url = "https://portal-host.example/masjid/plus/kiosk/update/get_version";

        JsonObjectRequest upgradeJson = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){
                if (response != null) {
                    // Example: currentVersionCode 0 fails this test and goes to the fallback,
                    // which does accept 0 because it checks ">= 0"; a negative code goes to the
                    // fallback and ends there without any result.
                    if (response.has("version") && (currentVersionCode > 0)) {
                        try {
                            int latestVersionCode;

                            // The version is read as a string and parsed, so the server may send
                            // it as a string or a number.
                            latestVersionCode = Integer.parseInt(response.getString("version"));
                            if (latestVersionCode > currentVersionCode) { //update available
                                // When a newer version is reported but "location" is missing,
                                // nothing is shown and the delegate is not called.
                                if (response.has("location"))
                                    delegate.OnMohidVersionCheckResponse(true, response.getString("location"));
                            }else {
                                Toast.makeText(context, "No update available ...", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "[0x0200]Version Code not Available - Update Failure ...", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        checkForUpdateByVersionCode(currentVersionCode);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "[0x0201] No Connection or Network Timeout - Upgrade Failure ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Re-trying Update Check ...", Toast.LENGTH_LONG).show();
                    checkForUpdateByVersionCode(currentVersionCode);
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "[0x0202]Network Error - Upgrade Failure ...", Toast.LENGTH_LONG).show();
                } else//ParseError or other
                    checkForUpdateByVersionCode(currentVersionCode);
            }
        });

        // 15 second timeout with no retries, the same single-attempt policy as authentication.
        upgradeJson.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));

        VolleySingleton.getInstance(context).addToRequestQueue(upgradeJson, "GET_UPGRADE_VERSION_TAG");
    }

    /**
     * Fallback version check. It reads the first line of a remote version file and compares it as
     * an integer. When the read fails, readFile's message, or a null from an empty file, fails
     * Integer.parseInt, and the catch shows the exception in a toast.
     */
    private void checkForUpdateByVersionCode(final int currentVersionCode){
        int versionLatest;

        try {
            if(currentVersionCode >= 0) {
                final String versionFromOnline = readFile("https://files-host.example/apk/version.txt");

                // Example: the file line "12" with currentVersionCode 11 reports the fixed package
                // address; "11" shows "No update available".
                versionLatest = Integer.parseInt(versionFromOnline);
                if(versionLatest > currentVersionCode)
                    delegate.OnMohidVersionCheckResponse(true, "https://files-host.example/apk/MOHID_Plus.apk");
                else
                    Toast.makeText(context, "No update available ...", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("MDC", "Invalid number online");
            Toast.makeText(context, "Version Check Error [" + e.toString() + "]", Toast.LENGTH_LONG).show();
        }
    }

    //******************************************************************
    //************************* UPDATE DATA ****************************
    //******************************************************************
    public void updateMohidData(final String key, final String cntry, final String stt, final String regn, final String msjd, final int intKiosk, final String postfix) {
        CommunicationInfo commObj = new CommunicationInfo();
        commObj.setCountry(cntry);
        commObj.setState(stt);
        commObj.setRegion(regn);
        commObj.setMasjid(msjd);
        commObj.setPostfix(postfix);
        commObj.setPrefix("https://");

        getSharedPrefs().edit().putString("kiosk_key", key).commit();

        data.setCommInfo(commObj);

        if(createAddresses(commObj)) {
            updateMohidData(key, intKiosk);
            // Rebuilds an equal CommunicationInfo and calls createAddresses again, so the
            // preferences and the model are written a second time with the same addresses.
            updateYearlyMasjidSalatAdhanData(cntry, stt, regn, msjd, postfix);
        }
    }

    /**
     * Downloads a full year of prayer timings from the post address. It is public, so callers can
     * run it on its own with the same five parts that updateMohidData takes.
     */
    public void updateYearlyMasjidSalatAdhanData(final String cntry, final String stt, final String regn, final String msjd, final String postfix){
        String urlPostAddress;

        CommunicationInfo commObj = new CommunicationInfo();
        commObj.setCountry(cntry);
        commObj.setState(stt);
        commObj.setRegion(regn);
        commObj.setMasjid(msjd);
        commObj.setPostfix(postfix);
        commObj.setPrefix("https://");

        if(createAddresses(commObj)) {
            // Reads "postUrl" back from the preferences after createAddresses has committed it.
            // Example: "Pc.F/s/r/m/masjid/plus/api" becomes
            // ".../masjid/plus/api/get_prayer_timings_full_year/j".
            urlPostAddress = getSharedPrefs().getString("postUrl", "NONE") + "/get_prayer_timings_full_year" + "/j"; //return json
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlPostAddress, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        // The whole response is kept as JSON text in the model, and the delegate
                        // receives that stored string instead of the parsed object.
                        parseYearlySalatData(response);
                        delegate.OnMohidUpdateYearlySalat(data.getYearlyTimingsJsonStr());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Reports the same numeric codes as getCategories under the
                    // "REQTYPE_GET_CATEGORIES" tag. AuthFailureError and ParseError reach no
                    // branch, so the delegate is not called for them.
                    if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                        Toast.makeText(context, "[0x2A01] UPDATE FAILURE - No Connection or Network Timeout ...", Toast.LENGTH_LONG).show();
                        delegate.OnMohidNetworkConnectionError(4, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(context, "[0x2A02] UPDATE FAILURE - Network Error ...", Toast.LENGTH_LONG).show();
                        delegate.OnMohidNetworkConnectionError(8, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                    } else if (error instanceof ServerError) {
                        Toast.makeText(context, "[0x2A04] UPDATE FAILURE - Server Error ...", Toast.LENGTH_LONG).show();
                        delegate.OnMohidNetworkConnectionError(5, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                    }
                }
            });

            // 15 second timeout and 3 retries with multiplier 1, so up to 4 attempts of 15 seconds
            // each.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1f));
            VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest, "REQTYPE_GET_YEARLY_SALAT");
        }
    }

    /**
     * Looks up addresses for a postcode on an external service, passing the caller's key. The raw
     * JSON response goes to OnGetAddressUkResult unparsed.
     */
    public void getUkAddressFromPostCode(final String key, final String postCode) {
        String urlPostAddress;

        urlPostAddress = "https://api.getaddress.io/find/" + postCode + "?api-key=" + key; //return json
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlPostAddress, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    delegate.OnGetAddressUkResult(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every connectivity error, NetworkError included, reports code 4; server and
                // parse errors report 6, and AuthFailureError reports nothing.
                if (error instanceof NoConnectionError || error instanceof TimeoutError || error instanceof NetworkError) {
                    delegate.OnMohidNetworkConnectionError(4, error.getMessage(), "REQTYPE_GET_UK_ADDRESS");
                } else if (error instanceof ServerError || error instanceof ParseError) {
                    delegate.OnMohidNetworkConnectionError(6, error.getMessage(), "REQTYPE_GET_UK_ADDRESS");
                }
            }
        });

        // Queued under the "REQTYPE_GET_CATEGORIES" tag, the same tag as the categories request,
        // not a tag of its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1f));
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest, "REQTYPE_GET_CATEGORIES");
    }

    private void parseYearlySalatData(JSONObject mainObject) {
        if (mainObject != null) {
            // Stores the whole object as text; the delegate reads it back through
            // getYearlyTimingsJsonStr.
            data.setYearlyTimingsJsonStr(mainObject.toString());
        }
    }


    /**
     * Starts the main data refresh from the stored addresses. With no connection it reports code 8
     * without making a request. A missing or empty address reports OnMohidUpdataData(null, 7).
     * Otherwise getCategories runs, and for intKiosk 3 it chains on to programs and then tickets.
     */
    public void updateMohidData(final String key, final int intKiosk) {
        ConnectionDetector cd = new ConnectionDetector(context);
        String urlGetAddress = getSharedPrefs().getString("getUrl", "NONE");
        String urlPostAddress= getSharedPrefs().getString("postUrl", "NONE");

        // These two values are recomputed by updateMohidPrdata and updateMohidFrdata before use,
        // so assigning them here affects no request.
        FRAddress = urlPostAddress.replace("kiosk", "api") + "/get_ticket_details" + "/j";
        PRAddress = urlPostAddress.replace("kiosk", "api") + "/get_programs_details" + "/j";

        if (cd.isConnectingToInternet()) {
            // Both "NONE", the constructor's default, and the empty string count as a missing
            // address.
            if((urlGetAddress.equals("NONE")) || (urlPostAddress.equals("NONE")) || (urlGetAddress.equals("")) || (urlPostAddress.equals(""))){
                Toast.makeText(context, "[0x0300]INVALID URL !", Toast.LENGTH_SHORT).show();
                delegate.OnMohidUpdataData(null, 7);
            }else{
                // Example: a get URL ending in "/get_categories" with key "abc" requests
                // ".../get_categories/abc/j/".
                getCategories(urlGetAddress + "/" + key + "/" + "j" + "/", intKiosk);
            }
        } else {
            delegate.OnMohidNetworkConnectionError(8, "", "REQTYPE_GET_CATEGORIES");
        }
    }

    /**
     * Fetches and parses the main data set. Success goes on according to intKiosk, and a parse
     * failure has already been reported inside parseCategoriesJson. Values of intKiosk other than
     * 3 or 5 still fill the model but call no delegate method.
     */
    private void getCategories (String url, final int intKiosk) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && parseCategoriesJson(response)) {
                    // intKiosk 3 leads to programs, then tickets, and finally
                    // OnMohidUpdataData(data, 1); intKiosk 5 reports right away without programs
                    // or tickets.
                    if(intKiosk == 3)
                        updateMohidPrdata(3);//call PR + FR
                    else if(intKiosk == 5)
                        delegate.OnMohidUpdataData(data, 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Each Volley error type maps to its own toast and callback: network errors report
                // 4 or 8 with a tag, AuthFailureError reports code 7 and ParseError code 6 through
                // OnMohidUpdataData with null data. ParseError is tested after the others.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "[0x2A01] UPDATE FAILURE - No Connection or Network Timeout ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(4, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "[0x2A02] UPDATE FAILURE - Network Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(8, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "[0x2A03] UPDATE FAILURE - Authorization Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidUpdataData(null, 7);
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "[0x2A04] UPDATE FAILURE - Server Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(5, error.getMessage(), "REQTYPE_GET_CATEGORIES");
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "[0x2A05] UPDATE FAILURE - Parse Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidUpdataData(null, 6);
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1f));
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest, "REQTYPE_GET_CATEGORIES");
    }

    /**
     * Copies the main response into the model and returns false after reporting
     * OnMohidUpdataData(null, 6) on the first missing or mistyped required field. The four lists
     * are cleared before any field is read, so a failed parse leaves them empty and the model only
     * partly updated.
     */
    private boolean parseCategoriesJson(JSONObject mainObject) {
        data.clearSalatInfoList();
        data.clearCategoryList();
        data.clearKioskDetails();
        data.clearAnnouncementList();
        JSONArray  prayerTimingArray, categoryArray, videosArray;
        JSONObject masjidObject, addressObject, salatObject, kioskObject;
        JSONObject socialMediaObj;
        boolean    isAppBool;

        try {
            // Required keys: any of "is_app", the two colours, "masjid_details" and its "address",
            // "prayer_timing", "azan_time", "donation_category", "announcements",
            // "multimedia_videos" and "social_media_links" missing throws and ends the parse.
            isAppBool  = mainObject.getBoolean("is_app");
            data.setIsApp(isAppBool);
            data.setMain_app_color(mainObject.getString("app_main_color"));
            data.setAccent_app_color(mainObject.getString("app_secondary_color"));

            // Optional: when "is_rtl" is absent the model's RTL setting keeps whatever value it
            // had before.
            if(mainObject.has("is_rtl"))
                data.setRTL(mainObject.getBoolean("is_rtl"));

            // Only the weekly key is tested; once it is present, "allow_daily_donation" is
            // required too and its absence fails the whole parse.
            if(mainObject.has("allow_weekly_donation")){
                data.setWeekly_allowed(mainObject.getString("allow_weekly_donation"));
                data.setDaily_allowed(mainObject.getString("allow_daily_donation"));
            }

            masjidObject    = mainObject.getJSONObject("masjid_details");
            addressObject   = masjidObject.getJSONObject("address");
            prayerTimingArray = mainObject.getJSONArray("prayer_timing");
            salatObject     = mainObject.getJSONObject("azan_time");
            categoryArray   = mainObject.getJSONArray("donation_category");
            JSONArray announcementsArr = mainObject.getJSONArray("announcements");

            // The token is stored only when present; otherwise the model keeps its earlier token,
            // which getUkAddressFromPostCode callers may depend on.
            if(mainObject.has("get_address_token")){
                data.setGetAddressUkToken(mainObject.getString("get_address_token"));
            }

            // The server may send an empty array in place of these objects. getString returns the
            // value's JSON text, so comparing with "[]" avoids a getJSONObject call that would
            // throw. kioskObject is applied only at the end of the parse, while the other value is
            // stored at once, with null clearing it.
            JSONObject wnObject;

            //KIOSK
            if(mainObject.has("kiosk_details") && !(mainObject.getString("kiosk_details").equals("[]")))
                kioskObject = mainObject.getJSONObject("kiosk_details");
            else
                kioskObject = null;

            if(mainObject.has("wn_details") && !(mainObject.getString("wn_details").equals("[]"))) {
                wnObject = mainObject.getJSONObject("wn_details");
                data.setWNInfo(wnObject);
            }
            else
                data.setWNInfo(null);

            videosArray = mainObject.getJSONArray("multimedia_videos");
            socialMediaObj  = mainObject.getJSONObject("social_media_links");

            // Each section is kept as JSON text in the model, in addition to the individual fields
            // set below.
            data.setMasjidAddressJsonStr(addressObject.toString());
            data.setSalatJsonStr(prayerTimingArray.toString());
            data.setAdhanTimesJsonStr(salatObject.toString());
            data.setDonationCategoryJsonStr(categoryArray.toString());
            data.setAnnouncementsJsonStr(announcementsArr.toString());
            data.setVideosJsonStr(videosArray.toString());
            data.setSocialMediaLinksJsonStr(socialMediaObj.toString());

            data.setName(masjidObject.getString("m_name"));
            data.setCurrency(masjidObject.getString("currency"));
            data.setZip(addressObject.getString("m_postal"));
            data.setAddress_1(addressObject.getString("m_address1"));
            data.setAddress_2(addressObject.getString("m_address2"));
            data.setAddress_city(addressObject.getString("m_city"));
            data.setAddress_state(addressObject.getString("m_state"));
            data.setAddress_country(addressObject.getString("m_country"));
            data.setM_phone(masjidObject.getString("m_phone"));
            data.setM_website(masjidObject.getString("m_website"));
            data.setM_email(masjidObject.getString("m_email"));
            data.setUse_m_adhan(masjidObject.getString("use_m_azan"));

            // The three arrays are handed to the model's list methods after the lists were cleared
            // at the start, so each refresh replaces the lists instead of appending to them.
            data.getSalatInfoList(prayerTimingArray);
            data.getCatList(categoryArray);
            data.getAnnouncementList(announcementsArr);

            // A missing "extra_fee_kiosk" counts as "0.0", which parses to 0.0.
            String extraFeeStr = masjidObject.has("extra_fee_kiosk")? masjidObject.getString("extra_fee_kiosk"):"0.0";
            data.setExtraFeePercentage(Double.parseDouble(extraFeeStr));

            data.setRecurringAllowed(masjidObject.getString("recurring_allowed"));
            // Kiosk details are applied last, only when present and not an empty array.
            if(kioskObject != null)
                data.initKIOSKInfo(kioskObject);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "[0x3A01]UPDATE FAILURE - INVALID DATA Received!", Toast.LENGTH_LONG).show();
            delegate.OnMohidUpdataData(null, 6);//parse error
            return false;
        }
        return true;
    }

    //Fills the WN info with sample terminals and account associations
    private void setDummyWNInfo(){
        // Builds a fixed object with a "terminals" array of two entries (each "terminal" and "ss")
        // and an "acct_associations" array of five entries (each "id", "type" and "terminal"),
        // then stores it as the model's WN info in place of the server value.
        JSONObject wnInfoObj    = new JSONObject();
        JSONArray  teminalArray = new JSONArray();
        JSONArray  acctAssocArr = new JSONArray();

        JSONObject obj1         = new JSONObject();
        JSONObject obj2         = new JSONObject();
        JSONObject assObj1      = new JSONObject();
        JSONObject assObj2      = new JSONObject();
        JSONObject assObj3      = new JSONObject();
        JSONObject assObj4      = new JSONObject();
        JSONObject assObj5      = new JSONObject();
        try {
            obj1.put("terminal", "TERMINAL_ID_1");
            obj1.put("ss", "YOUR_TERMINAL_SECRET");
            obj2.put("terminal", "TERMINAL_ID_2");
            obj2.put("ss", "YOUR_TERMINAL_SECRET");

            assObj1.put("id", "31");
            assObj1.put("type", "D");
            assObj1.put("terminal", "TERMINAL_ID_1");

            assObj2.put("id", "25");
            assObj2.put("type", "D");
            assObj2.put("terminal", "TERMINAL_ID_2");

            assObj3.put("id", "28");
            assObj3.put("type", "D");
            assObj3.put("terminal", "TERMINAL_ID_2");

            assObj4.put("id", "149");
            assObj4.put("type", "P");
            assObj4.put("terminal", "TERMINAL_ID_1");

            assObj5.put("id", "1");
            assObj5.put("type", "F");
            assObj5.put("terminal", "TERMINAL_ID_2");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONArray.put needs no try block, so the arrays are filled even if one of the object
        // puts above threw.
        teminalArray.put(obj1);
        teminalArray.put(obj2);

        acctAssocArr.put(assObj1);
        acctAssocArr.put(assObj2);
        acctAssocArr.put(assObj3);
        acctAssocArr.put(assObj4);
        acctAssocArr.put(assObj5);

        try {
            wnInfoObj.put("terminals", teminalArray);
            wnInfoObj.put("acct_associations", acctAssocArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces whatever WN info parseCategoriesJson stored.
        data.setWNInfo(wnInfoObj);
    }

    /**
     * Downloads programs as raw text from the post address. intKiosk 4 reports
     * OnMohidUpdatePrograms and 3 chains on to tickets; any other value only stores the text.
     */
    public void updateMohidPrdata(final int intKiosk) {
        PRAddress = getSharedPrefs().getString("postUrl", "NONE");
        // Example: "Pc.F/.../masjid/plus/api" becomes
        // ".../masjid/plus/api/get_programs_details/j"; replacing "kiosk" with "api" covers stored
        // addresses that still contain it.
        PRAddress = PRAddress.replace("kiosk", "api") + "/get_programs_details" + "/j";

        StringRequest stringRequest = new StringRequest(PRAddress, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null) {
                    // The old list is cleared and the raw text stored before dispatching, so the
                    // model holds the new text whichever branch follows.
                    data.clearPrInfoList();
                    data.setPrJsonStr(response);//keep the data locally
                    if(intKiosk == 4)//update PR
                        delegate.OnMohidUpdatePrograms(response);
                    else if(intKiosk == 3)
                        updateMohidFrdata(3);//call FR
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Only connectivity errors reach the delegate, with codes 4 or 8. Auth, server and
                // parse errors just show a toast, which also stops the intKiosk 3 chain without
                // any final callback.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "[0x4A01]PR UPDATE FAILURE - No Connection or Network Timeout ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(4, error.getMessage(), "REQTYPE_GET_PR");//KIOSK
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "[0x4A02]PR UPDATE FAILURE - Network Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(8, error.getMessage(), "REQTYPE_GET_PR");//KIOSK
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "[0x4A03]PR UPDATE FAILURE - Authorization Error ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "[0x4A04]PR UPDATE FAILURE - Server Error ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "[0x4A05]PR UPDATE FAILURE - Parse Error ...", Toast.LENGTH_LONG).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1f));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest, "REQTYPE_GET_PR");
    }

    public void updateMohidFrdata(final int intKiosk) {
        FRAddress = getSharedPrefs().getString("postUrl", "NONE");
        // Same derivation as the programs address, ending in "/get_ticket_details/j".
        FRAddress = FRAddress.replace("kiosk", "api") + "/get_ticket_details" + "/j";

        StringRequest stringRequest = new StringRequest (FRAddress, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null) {
                    // The raw text is stored before the callbacks; intKiosk 3 ends the chain
                    // started by getCategories with OnMohidUpdataData(data, 1), and 2 reports the
                    // text alone.
                    data.clearFRInfo();
                    data.setFrJsonStr(response);//keep the data locally
                    if(intKiosk == 3)//update PR/FR
                        delegate.OnMohidUpdataData(data, 1);
                    else if(intKiosk == 2)//update FR
                        delegate.OnMohidUpdateFundRaiser(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with programs, only connectivity errors notify the delegate; the other error
                // types show a toast only.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(context, "[0x5A01]FR UPDATE FAILURE - No Connection or Network Timeout ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(4, error.getMessage(), "REQTYPE_GET_FR");//KIOSK
                } else if (error instanceof NetworkError) {
                    Toast.makeText(context, "[0x5A02]FR UPDATE FAILURE - Network Error ...", Toast.LENGTH_LONG).show();
                    delegate.OnMohidNetworkConnectionError(8, error.getMessage(), "REQTYPE_GET_FR");//KIOSK
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "[0x5A03]FR UPDATE FAILURE - Authorization Error ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "[0x5A04]FR UPDATE FAILURE - Server Error ...", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(context, "[0x5A05]FR UPDATE FAILURE - Parse Error ...", Toast.LENGTH_LONG).show();
                }
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1f));

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest, "REQTYPE_GET_FR");
    }

    /**
     * POSTs form parameters to an endpoint chosen by transactType, with a caller-supplied timeout
     * and retry count. Types 1 and 2 go to "/add_donation", 3 to "/add_ticket", 4 and 5 to
     * "/add_program", 6, 7, 9 and 10 to their own paths. Any other type posts to the bare post
     * address under the default tag.
     */
    public void mohidPostData(final Map<String, String> keyValueMap, final int transactType, int timeoutMillis, int retryCount) {
        String finalUrl;
        finalUrl = data.getCommInfo().getPostAddress();
        String transactTag="MOHID_TRANSACTION";

        if(transactType == 1 || transactType == 2){//Add Donation
            finalUrl += "/add_donation";
        } else if(transactType == 6){//SubScribe
            finalUrl += "/subscribe_list";
            transactTag = "TRANSTYPE_SUBSCRIBE";
        } else if(transactType == 7){
            finalUrl += "/store_reg_id";
            transactTag = "TRANSTYPE_REG_ID";
        } else if(transactType == 9){
            finalUrl += "/add_event_log";
            transactTag = "TRANSTYPE_HEARTBEAT";
        } else if(transactType == 10){
            finalUrl += "/search_donor";
            transactTag = "TRANSTYPE_USER_SEARCH";
        } else if(transactType == 3){//FR
            finalUrl += "/add_ticket";
            transactTag = "TRANSTYPE_FR_TICKET";
        }else if(transactType == 5 || transactType == 4){//PR
            finalUrl += "/add_program";
            transactTag = "TRANSTYPE_PROG";
        }

        // Copied into a final local so the anonymous listeners can capture it; it is both the
        // queue tag and the tag passed to error callbacks.
        final String tag = transactTag;

        StringRequest postRequest = new StringRequest(Request.Method.POST, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Types 6, 7, 9 and 10 each have their own callback; every other type, including
                // unlisted ones, gets OnMohidTransactionResult.
                if(transactType == 6)//subscribe
                    delegate.OnMohidSubscriptionResult(response);
                else if(transactType == 7)//Registration
                    delegate.OnMohidRegIdStoreResult(response);
                else if(transactType == 9)//Heartbeat
                    delegate.OnMohidHeartbeatResult(response);
                else if(transactType == 10)//UserSearch
                    delegate.OnMohidUserSearchResult(response);
                else {
                    Log.d("MDC", "Calling OnMohidTransactionResult... response:" + response);
                    delegate.OnMohidTransactionResult(response);
                }
                Log.d("MDC", tag + "response:"+ response);
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d("MDC","Volley ERROR:["+ error.networkResponse + "]" +  error.getMessage());
                // Without a server response, as on a timeout or lost connection, the reported code
                // is 0; otherwise it is the HTTP status, for example 500.
                int errorCode = 0;
                if(error.networkResponse != null)
                    errorCode = error.networkResponse.statusCode;
                delegate.OnMohidNetworkConnectionError(errorCode, error.getMessage(), tag);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley sends the returned map form-encoded as the POST body, so the caller's map
                // becomes the request parameters as given.
                return keyValueMap;
            }
        };

        // Example: timeoutMillis 20000 and retryCount 2 allow up to 3 attempts of 20 seconds each,
        // since the multiplier 1 keeps the timeout fixed.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, retryCount, 1f));

        VolleySingleton.getInstance(context).addToRequestQueue(postRequest, tag);
    }

    /**
     * Returns only the first line of the resource. When an exception prevents a read it returns
     * "Problem reading the file", and for an empty resource it returns null. downloadSettings and
     * checkForUpdateByVersionCode rely on these values failing their prefix check or number parse.
     */
    public String readFile (String address) {
        // Android allows no network on the main thread, where the settings and version fallbacks call
        // this from their Volley callbacks: the file is read on a thread of its own, which this one waits for.
        final String[] firstLine = {"Problem reading the file"};
        // The result is passed back through a one-element array because the Runnable can capture
        // only effectively final locals.
        Thread fileReader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL(address);
                    final InputStream in = url.openStream();
                    try (final BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
                        // Closing the reader also closes the URL stream it wraps.
                        firstLine[0] = reader.readLine();
                    }
                } catch (final MalformedURLException e) {
                    Log.e("MOHID", "Invalid URL");
                } catch (final IOException e) {
                    Log.e("MOHID", "There was an IO exception");
                }
            }
        });
        fileReader.start();
        try {
            // join() also makes the worker's write to firstLine visible to this thread. If the
            // wait is interrupted, the method returns whatever the array holds at that moment,
            // which may still be the failure text.
            fileReader.join();
        } catch (InterruptedException e) {
            Log.e("MOHID", "Interrupted while reading the file");
        }
        return firstLine[0];
    }

    public String getSDKVersionName () {
        // Fixed values that do not depend on the device or the server.
        return "11.0";
    }
    public int getSDKversion () {
        return 11;
    }
}
