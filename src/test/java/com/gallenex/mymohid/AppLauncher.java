package com.gallenex.mymohid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.gallenex.mymohid.FCM.FCMEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

/**
 * The app's host for the README's start command (mvn test -Dtest=AppLauncher, with the stub server up):
 * builds MainActivity under Robolectric, runs the main looper until UpdateHelper's UPDATE_SUCCESS event
 * (60 seconds at most) and prints what the app logged, showed and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private FCMEvent event;

    public void onEvent(FCMEvent event) {
        this.event = event;
    }

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 600 && event == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("EVENT: " + (event == null ? "none" : event.data));
        for (Toast toast : shadowOf(app).getShownToasts())
            System.out.println("TOAST: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            System.out.println("NOTIFICATION: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll())
                .forEach((key, value) -> System.out.println("STORED " + key + ": " + value));
    }
}
