/*
 * Holds one salat row: its title, iqamah time, adhan time, a text form, a tag and a flag for a
 * time given as words. It also keeps the PendingIntents of the row's mute and alert alarms, so
 * those alarms can later be replaced or cancelled.
 */
package com.gallenex.mymohid.salat;

import android.app.PendingIntent;

/**
 * One row of the salat list: its iqamah and adhan times and the alarms set for it.
 */
public class SalatInfo {

    private String salat_title = "";
    private String salat_time = "";
    private String mhid_adhan_time = "";
    private String salat_text_string = "";
    private int salat_tag;
    private boolean isText;
    /**
     * Both intents are null until an alarm is set. AlarmTest shows that changing the time to words
     * cancels the alarms but leaves these references as they were.
     */
    private PendingIntent muteIntent;
    private PendingIntent alertIntent;

    public String getSalat_title() { return salat_title; }
    public void setSalat_title(String salat_title) { this.salat_title = salat_title; }

    public String getSalat_time() { return salat_time; }
    public void setSalat_time(String salat_time) { this.salat_time = salat_time; }

    public void setMhid_adhan_time(String mhid_adhan_time) { this.mhid_adhan_time = mhid_adhan_time; }

    public void setSalat_text_string(String salat_text_string) { this.salat_text_string = salat_text_string; }

    public void setSalat_tag(int salat_tag) { this.salat_tag = salat_tag; }

    public void setIsText(boolean isText) { this.isText = isText; }

    public PendingIntent getMuteIntent() { return muteIntent; }
    public void setMuteIntent(PendingIntent muteIntent) { this.muteIntent = muteIntent; }

    public PendingIntent getAlertIntent() { return alertIntent; }
    public void setAlertIntent(PendingIntent alertIntent) { this.alertIntent = alertIntent; }
}
