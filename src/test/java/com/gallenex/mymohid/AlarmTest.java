/*
 * Checks that UpdateHelper's salat alarms, program reminders and notifications are scheduled,
 * fired and cancelled as expected, using Robolectric's shadow AlarmManager. Alarms are read from
 * the shadow's scheduled list and fired by hand. The main looper is then idled so the receiver's
 * work finishes before any assertion. Shared setup, preferences, notifications and the posted
 * event come from HostTest.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.gallenex.mymohid.Utils.NotificationHelper;
import com.gallenex.mymohid.salat.SalatInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** Jobs 7 to 9: salat alarms, program reminders and notifications. */
public class AlarmTest extends HostTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fire(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        // Idling runs the broadcast that firing queued, so AlarmReceiver has already acted when
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void salatAlarmsMuteAtTheTimeAndAlertBeforeIt() {
        // The alert lead time; the difference check below expects the alert 15 minutes before the
        // mute.
        prefs().edit().putString("alert_timer", "15").commit();
        UpdateHelper helper = UpdateHelper.getInstance(app);
        SalatInfo fajr = new SalatInfo();
        fajr.setSalat_title("Fajr");
        fajr.setSalat_time("06:00 AM");
        helper.refreshMuteAlarm(fajr, 0);
        // Called twice on purpose. Because the second call uses the same tag, it must replace the
        // first call's alarms rather than add to them, which the count of two checks.
        helper.refreshMuteAlarm(fajr, 0);

        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The test does not rely on the order of the scheduled list; the mute alarm is the one
        // whose operation equals the intent stored on the row.
        ScheduledAlarm mute = scheduled.get(0).operation.equals(fajr.getMuteIntent()) ? scheduled.get(0) : scheduled.get(1);
        ScheduledAlarm alert = scheduled.get(0) == mute ? scheduled.get(1) : scheduled.get(0);
        long day = AlarmManager.INTERVAL_DAY;
        // Either alarm may have rolled over to tomorrow, so the difference is taken modulo a day.
        // At 05:50, for example, the alert rolls to 05:45 tomorrow while the mute stays at 06:00
        // today. The raw difference is then 15 minutes minus a day, and adding a day and taking
        // the remainder gives 15 minutes.
        assertEquals(15 * 60000, (mute.triggerAtTime - alert.triggerAtTime + day) % day);

        fire(alert);
        assertEquals("Fajr", title(notifications().get(0)));
        // The mute alarm changes the ringer mode and posts no notification.
        fire(mute);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void aTimeGivenAsTextCancelsTheAlarmsAndKeepsTheOldIntents() {
        UpdateHelper helper = UpdateHelper.getInstance(app);
        SalatInfo maghrib = new SalatInfo();
        maghrib.setSalat_time("05:40 PM");
        helper.refreshMuteAlarm(maghrib, 3);
        PendingIntent oldMute = maghrib.getMuteIntent();
        assertNotNull(oldMute);

        maghrib.setSalat_time("Sunset");
        // "Sunset" does not match the hh:mm pattern, so no new alarm is set. The test expects the
        // earlier alarms to be gone while the old intent stays stored on the row.
        helper.refreshMuteAlarm(maghrib, 3);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertSame(oldMute, maghrib.getMuteIntent());
    }

    @Test
    public void programRemindersAreSetFiredAndCancelledWhenTheListIsRebuilt() throws InterruptedException {
        // The program update runs alone here, so the post URL that a full update would store is
        // put in place first.
        prefs().edit().putString("postUrl", DataUpdateTest.POST_URL).commit();
        UpdateHelper helper = UpdateHelper.getInstance(app);
        helper.updatePrData();
        idleUntil(() -> event != null);
        // One reminder alarm for each of the two programs the stub server returns.
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Rebuilding from the stored programs text drops the earlier reminders; a count of one
        // shows the old alarms were not kept alongside the new one.
        helper.OnMohidUpdatePrograms(StoredDataTest.PROGRAMS);
        assertEquals(1, alarms().getScheduledAlarms().size());
        fire(alarms().getScheduledAlarms().get(0));
        assertEquals("Quran Class", title(notifications().get(0)));
        assertTrue(text(notifications().get(0)).contains("Program reminder"));
    }

    @Test
    public void notificationsShowTitleAndTextInBothForms() {
        // This notification goes through UpdateHelper, which takes the channel path here, as the
        // channel id check below confirms. The second notification goes straight through the pre-O
        // path.
        UpdateHelper.getInstance(app).sendNotification("Jumuah at 1:45", "Friday");
        NotificationHelper.sendNotification_N(app, "Eid at 8:00", "Eid");

        // Distinct titles give distinct notification ids, so both notifications stay listed.
        assertEquals(2, notifications().size());
        assertEquals("Jumuah at 1:45", text(notifications().get(0)));
        assertEquals("Eid", title(notifications().get(1)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("mymohid", notifications().get(0).getChannelId());
        assertNotNull(manager.getNotificationChannel("mymohid"));
    }
}
