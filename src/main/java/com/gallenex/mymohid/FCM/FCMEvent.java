package com.gallenex.mymohid.FCM;

/**
 * The event posted on EventBus when the masjid's data has changed.
 */
public class FCMEvent {
    public String message;
    public String data;

    public FCMEvent(String message) {
        this.message = message;
    }

    /**
     * Until this is called data stays null; the tests expect "UPDATE_SUCCESS" here.
     */
    public void setData(String data) {
        this.data = data;
    }
}
