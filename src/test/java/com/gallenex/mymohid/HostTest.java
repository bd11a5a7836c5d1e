/*
 * Each test subclass gets a fresh app by clearing the static "instance" fields of three singleton
 * classes through reflection before every test, so their next getInstance call builds a new object
 * from the current preferences. The test also registers itself on the default EventBus, so the
 * latest FCMEvent lands in event, and unregisters after the test. idleUntil pumps the main looper
 * while waiting for asynchronous results. The other helpers read the default preferences and the
 * notifications recorded by the shadow NotificationManager.
 */
package com.gallenex.mymohid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallenex.mymohid.FCM.FCMEvent;
import com.gallenex.mymohid.mohiddataconnector.Utils.VolleySingleton;
import com.gallenex.mymohid.mohiddataconnector.datamodel.MohidDataModel;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test as a fresh start of the app against the stub server: the app's singletons are dropped,
 * and the EventBus events it posts are kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected Application app;
    /**
     * JUnit makes a new test instance per test method, so this starts null in every test and holds
     * only the most recent event delivered.
     */
    protected FCMEvent event;

    /**
     * This EventBus finds subscriber methods named onEvent by reflection at register time, so the
     * name and public access must stay as they are.
     */
    public void onEvent(FCMEvent event) {
        this.event = event;
    }

    @Before
    public void freshStart() {
        // This runs before anything else in the test touches these classes; otherwise a singleton
        // built in an earlier test would carry its state over.
        for (Class<?> singleton : new Class<?>[]{UpdateHelper.class, VolleySingleton.class, MohidDataModel.class})
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // The default bus is static and outlives the test, so without this it would keep
        // delivering events to finished test instances.
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper, where the network answers arrive, until done holds: 40 seconds at most. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass: 400 passes of 100 ms give the 40 second
        // limit, and the sleep lets background network threads finish between passes.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Fails the test when the time runs out before the condition holds.
        assertTrue(done.getAsBoolean());
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    protected static String title(Notification notification) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so
        // assertions fail on content rather than with an exception.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    protected static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
