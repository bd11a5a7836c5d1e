package com.gallenex.mymohid.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gallenex.mymohid.mohiddataconnector.Utils.MyMV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sets and cancels the salat mute and alert alarms and the program reminders; AlarmReceiver takes them when they fire.
 */
public class AlarmHelper {

    public static final String ACTION_MUTE = "com.gallenex.mymohid.MUTE";
    public static final String ACTION_ALERT = "com.gallenex.mymohid.ALERT";
    public static final String ACTION_REMINDER = "com.gallenex.mymohid.REMINDER";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    /**
     * Ignores a null intent, which the add methods return for times they skip.
     */
    public void deleteAlarm(Context context, PendingIntent alarmIntent) {
        if (alarmIntent != null)
            alarmManager(context).cancel(alarmIntent);
    }

    /** Mutes the ringer at the next salat time; null for a time given as text. */
    public PendingIntent addMuteAlarm(Context context, String salatTime, int salatTag, String salatTitle) {
        Calendar at = nextTime(salatTime, 0);
        return at == null ? null : setAlarm(context, at.getTimeInMillis(), ACTION_MUTE, salatTag, salatTitle, "");
    }

    /** Alerts minutesBefore the next salat time; null for a time given as text. */
    public PendingIntent addAlertAlarm(Context context, String salatTime, int salatTag, String salatTitle, int minutesBefore) {
        Calendar at = nextTime(salatTime, minutesBefore);
        return at == null ? null : setAlarm(context, at.getTimeInMillis(), ACTION_ALERT, salatTag, salatTitle,
                salatTitle + " iqamah at " + salatTime);
    }

    /** Reminds of a program at its expiry, "yyyy-MM-dd HH:mm"; null when that is past or unreadable. */
    public PendingIntent addReminderAlarm(Context context, String expiry, int index, String programName) {
        try {
            // The expiry is read in the device's time zone. An expiry at or before now sets no
            // alarm.
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(expiry).getTime();
            return at <= System.currentTimeMillis() ? null : setAlarm(context, at, ACTION_REMINDER, index, programName,
                    "Program reminder: " + programName + " ends " + expiry);
        } catch (ParseException e) {
            return null;
        }
    }

    private PendingIntent setAlarm(Context context, long at, String action, int requestCode, String title, String text) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_TEXT, text);
        // Intents with the same action and request code give the same PendingIntent, because
        // extras are not compared. FLAG_UPDATE_CURRENT swaps in the new title and text, and set()
        // on it replaces the earlier alarm. FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device. set() is inexact, so the alarm can fire somewhat after the
        // given time.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, at, alarmIntent);
        return alarmIntent;
    }

    // the next moment, today or tomorrow, minutesBefore the given "hh:mm aa" or "HH:mm" time
    private Calendar nextTime(String time, int minutesBefore) {
        if (MyMV.isText(time))
            return null;
        Calendar parsed = Calendar.getInstance();
        // A trailing AM or PM chooses the 12-hour format: "06:00 AM" reads as 6:00 and "17:40" as
        // 17:40.
        String format = time.trim().matches(".*[AaPp][Mm]") ? "h:mm a" : "H:mm";
        try {
            parsed.setTime(new SimpleDateFormat(format, Locale.US).parse(time.trim()));
        } catch (ParseException e) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
        at.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Example: 06:00 with 15 minutes before gives 05:45. At 05:50 that has passed, so the
        // alarm moves to 05:45 tomorrow. A time equal to now also moves to tomorrow.
        at.add(Calendar.MINUTE, -minutesBefore);
        if (!at.after(now))
            at.add(Calendar.DAY_OF_MONTH, 1);
        return at;
    }

    private AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
