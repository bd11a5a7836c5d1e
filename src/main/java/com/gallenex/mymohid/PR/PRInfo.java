/*
 * Builds one program from its JSON text and schedules a reminder for it. The constructor reads the
 * id, name and expiry, turns each "coupons" entry into a PrCoupon, and then asks AlarmHelper for a
 * reminder at the expiry. It keeps the returned PendingIntent, which a caller can pass to
 * AlarmHelper.deleteAlarm when the program list is rebuilt.
 */
package com.gallenex.mymohid.PR;

import android.app.PendingIntent;
import android.content.Context;

import com.gallenex.mymohid.Utils.AlarmHelper;
import com.gallenex.mymohid.mohiddataconnector.datamodel.PRInfo.PrCoupon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of "program_details", with its coupons and the reminder alarm set for its expiry.
 */
public class PRInfo {
    public String prog_id = "";
    public String prog_name = "";
    public String prog_expiry = "";
    public ArrayList<PrCoupon> PRcouponsList = new ArrayList<>();
    private PendingIntent expiryIntent;

    public PRInfo(Context context, String json, int index) {
        try {
            JSONObject program = new JSONObject(json);
            prog_id = program.getString("prog_id");
            prog_name = program.getString("prog_name");
            prog_expiry = program.getString("prog_expiry");
            JSONArray coupons = program.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                PRcouponsList.add(new PrCoupon(coupon.getString("coupon_code"), coupon.getString("coupon_discount")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a parse failure. An empty, unreadable or past expiry makes
        // addReminderAlarm return null, so getExpiryIntent may return null.
        expiryIntent = new AlarmHelper().addReminderAlarm(context, prog_expiry, index, prog_name);
    }

    public PendingIntent getExpiryIntent() {
        return expiryIntent;
    }
}
