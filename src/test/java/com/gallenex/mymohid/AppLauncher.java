package com.gallenex.mymohid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

/**
 * The app's host for the README's start command (mvn test -Dtest=AppLauncher, with the stub server up):
 * builds MainActivity under Robolectric, runs the main looper until UpdateHelper's UPDATE_SUCCESS event
 * (60 seconds at most) and prints what the app logged, showed and stored.
 */
public class AppLauncher extends HostTest {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        // 600 rounds of 100 ms give the 60-second limit; the loop ends early once the event
        // arrives.
        for (int i = 0; i < 600 && event == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("EVENT: " + (event == null ? "none" : event.data));
        for (Toast toast : shadowOf(app).getShownToasts())
            System.out.println("TOAST: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        for (Notification notification : notifications())
            System.out.println("NOTIFICATION: " + title(notification) + ": " + text(notification));
        // A TreeMap prints the stored keys in sorted order, so output from separate runs lines up.
        new TreeMap<>(prefs().getAll()).forEach((key, value) -> System.out.println("STORED " + key + ": " + value));
    }
}
