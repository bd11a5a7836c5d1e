/*
 * Keeps one in-memory copy of the masjid's data for the whole process. It is a lazily created
 * singleton holding the communication info, flags, colors, contact fields, the raw JSON text of
 * each data section and three cached lists of JSON objects. Most members are plain getters and
 * setters that store values as given. The list getters differ: they take a JSONArray, refill the
 * cached list from it and return that list, so reading and replacing happen in one call. The clear
 * methods reset one section each.
 */
package com.gallenex.mymohid.mohiddataconnector.datamodel;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The masjid's data as the connector last parsed it; one instance for the app.
 */
public class MohidDataModel {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MohidDataModel instance;

    /**
     * Starts as a fresh CommunicationInfo with its defaults, so getCommInfo returns null only
     * after setCommInfo is given null.
     */
    private CommunicationInfo commInfo = new CommunicationInfo();

    private boolean isApp;
    private boolean isRTL;
    private String main_app_color = "";
    private String accent_app_color = "";
    private String weekly_allowed = "";
    private String daily_allowed = "";
    private String getAddressUkToken = "";
    /**
     * These two are kept as parsed JSON objects rather than text and are null until set;
     * clearKioskDetails puts kioskInfo back to null.
     */
    private JSONObject wnInfo;
    private JSONObject kioskInfo;

    private String name = "";
    private String currency = "";
    private String zip = "";
    private String address_1 = "";
    private String address_2 = "";
    private String address_city = "";
    private String address_state = "";
    private String address_country = "";
    private String m_phone = "";
    private String m_website = "";
    private String m_email = "";
    private String use_m_adhan = "";
    private String recurringAllowed = "";
    /**
     * A double, unlike the string fields around it, and 0 until its setter is called.
     */
    private double extraFeePercentage;

    /**
     * The raw JSON text of each section, stored exactly as given. Each starts as a non-null
     * string, so its getter is safe to call before any update.
     */
    private String masjidAddressJsonStr = "";
    private String salatJsonStr = "";
    private String adhanTimesJsonStr = "";
    private String donationCategoryJsonStr = "";
    private String announcementsJsonStr = "";
    private String videosJsonStr = "";
    private String socialMediaLinksJsonStr = "";
    private String yearlyTimingsJsonStr = "";
    private String prJsonStr = "";
    private String frJsonStr = "";

    /**
     * Each list object is created once and reused. A reference returned by a getter therefore sees
     * later refills and clears of that list.
     */
    private ArrayList<JSONObject> salatInfoList = new ArrayList<>();
    private ArrayList<JSONObject> catList = new ArrayList<>();
    private ArrayList<JSONObject> announcementList = new ArrayList<>();

    /**
     * Synchronized so two threads asking at the same time cannot create two instances. The context
     * argument is not used.
     */
    public static synchronized MohidDataModel getInstance(Context context) {
        if (instance == null)
            instance = new MohidDataModel();
        return instance;
    }

    public CommunicationInfo getCommInfo() { return commInfo; }
    public void setCommInfo(CommunicationInfo commInfo) { this.commInfo = commInfo; }

    public void setIsApp(boolean isApp) { this.isApp = isApp; }
    public void setRTL(boolean isRTL) { this.isRTL = isRTL; }
    public void setWeekly_allowed(String weekly_allowed) { this.weekly_allowed = weekly_allowed; }
    public void setDaily_allowed(String daily_allowed) { this.daily_allowed = daily_allowed; }
    public void setGetAddressUkToken(String token) { this.getAddressUkToken = token; }
    public void setWNInfo(JSONObject wnInfo) { this.wnInfo = wnInfo; }
    public void setExtraFeePercentage(double extraFeePercentage) { this.extraFeePercentage = extraFeePercentage; }
    public void setMasjidAddressJsonStr(String json) { this.masjidAddressJsonStr = json; }

    public String getMain_app_color() { return main_app_color; }
    public void setMain_app_color(String main_app_color) { this.main_app_color = main_app_color; }

    public String getAccent_app_color() { return accent_app_color; }
    public void setAccent_app_color(String accent_app_color) { this.accent_app_color = accent_app_color; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public String getAddress_1() { return address_1; }
    public void setAddress_1(String address_1) { this.address_1 = address_1; }

    public String getAddress_2() { return address_2; }
    public void setAddress_2(String address_2) { this.address_2 = address_2; }

    public String getAddress_city() { return address_city; }
    public void setAddress_city(String address_city) { this.address_city = address_city; }

    public String getAddress_state() { return address_state; }
    public void setAddress_state(String address_state) { this.address_state = address_state; }

    public String getAddress_country() { return address_country; }
    public void setAddress_country(String address_country) { this.address_country = address_country; }

    public String getM_phone() { return m_phone; }
    public void setM_phone(String m_phone) { this.m_phone = m_phone; }

    public String getM_website() { return m_website; }
    public void setM_website(String m_website) { this.m_website = m_website; }

    public String getM_email() { return m_email; }
    public void setM_email(String m_email) { this.m_email = m_email; }

    public String getUse_m_adhan() { return use_m_adhan; }
    public void setUse_m_adhan(String use_m_adhan) { this.use_m_adhan = use_m_adhan; }

    public String getRecurringAllowed() { return recurringAllowed; }
    public void setRecurringAllowed(String recurringAllowed) { this.recurringAllowed = recurringAllowed; }

    public String getSalatJsonStr() { return salatJsonStr; }
    public void setSalatJsonStr(String json) { this.salatJsonStr = json; }

    public String getAdhanTimesJsonStr() { return adhanTimesJsonStr; }
    public void setAdhanTimesJsonStr(String json) { this.adhanTimesJsonStr = json; }

    public String getDonationCategoryJsonStr() { return donationCategoryJsonStr; }
    public void setDonationCategoryJsonStr(String json) { this.donationCategoryJsonStr = json; }

    public String getAnnouncementsJsonStr() { return announcementsJsonStr; }
    public void setAnnouncementsJsonStr(String json) { this.announcementsJsonStr = json; }

    public String getVideosJsonStr() { return videosJsonStr; }
    public void setVideosJsonStr(String json) { this.videosJsonStr = json; }

    public String getSocialMediaLinksJsonStr() { return socialMediaLinksJsonStr; }
    public void setSocialMediaLinksJsonStr(String json) { this.socialMediaLinksJsonStr = json; }

    public String getYearlyTimingsJsonStr() { return yearlyTimingsJsonStr; }
    public void setYearlyTimingsJsonStr(String json) { this.yearlyTimingsJsonStr = json; }

    public String getPrJsonStr() { return prJsonStr; }
    public void setPrJsonStr(String json) { this.prJsonStr = json; }
    /**
     * Clearing programs only resets the stored JSON text; this class keeps no parsed program list.
     */
    public void clearPrInfoList() { prJsonStr = ""; }

    public String getFrJsonStr() { return frJsonStr; }
    public void setFrJsonStr(String json) { this.frJsonStr = json; }
    public void clearFRInfo() { frJsonStr = ""; }

    /**
     * Refills the cached list from the array and returns that same list object. For example, an
     * array of three objects leaves exactly three entries, whatever the list held before. If an
     * entry is not an object, JSONException is thrown after the clear, and the list keeps only the
     * entries before it.
     */
    public ArrayList<JSONObject> getSalatInfoList(JSONArray salatArray) throws JSONException {
        return fill(salatInfoList, salatArray);
    }
    /**
     * Empties the list in place, so a list handed out earlier by the getter becomes empty as well.
     */
    public void clearSalatInfoList() { salatInfoList.clear(); }

    /**
     * Uses the same refill-and-return as getSalatInfoList, applied to catList.
     */
    public ArrayList<JSONObject> getCatList(JSONArray categoryArray) throws JSONException {
        return fill(catList, categoryArray);
    }
    public void clearCategoryList() { catList.clear(); }

    /**
     * Uses the same refill-and-return as getSalatInfoList, applied to announcementList.
     */
    public ArrayList<JSONObject> getAnnouncementList(JSONArray announcementArray) throws JSONException {
        return fill(announcementList, announcementArray);
    }
    public void clearAnnouncementList() { announcementList.clear(); }

    /**
     * Keeps the given object as passed; clearKioskDetails sets it back to null.
     */
    public void initKIOSKInfo(JSONObject kioskObject) { this.kioskInfo = kioskObject; }
    public void clearKioskDetails() { kioskInfo = null; }

    // the list takes the array's entries in place of what it held
    private ArrayList<JSONObject> fill(ArrayList<JSONObject> list, JSONArray array) throws JSONException {
        // Clearing first makes the list mirror the array instead of appending to old entries. It
        // also means a failure partway through leaves a partial list.
        list.clear();
        // An empty array leaves an empty list. Every entry must be a JSON object, or getJSONObject
        // throws.
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }
}
