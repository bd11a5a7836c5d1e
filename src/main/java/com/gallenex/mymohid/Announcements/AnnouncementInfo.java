/*
 * Holds one announcement's description and date as public strings, set once by the constructor.
 */
package com.gallenex.mymohid.Announcements;

/**
 * One announcement of the masjid.
 */
public class AnnouncementInfo {
    public String desc;
    public String date;

    public AnnouncementInfo(String desc, String date) {
        this.desc = desc;
        this.date = date;
    }
}
