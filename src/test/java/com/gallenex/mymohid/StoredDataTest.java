/*
 * Checks how UpdateHelper rebuilds its state from data left in the default preferences, as after a
 * restart: salat rows with adhan timings, programs with coupons, and an announcement stack.
 * Because HostTest clears the singleton before each test, each getInstance call here builds a
 * helper from the preferences written just before it. Other tests cover salat updates from a
 * change message, sunset replacing a Maghrib given as text, location permission and the password
 * hash.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.gallenex.mymohid.Announcements.AnnouncementInfo;

import org.junit.Test;

/** Jobs 6 and 10 to 13: the salat list, stored data after a restart, sunset, permission and password. */
public class StoredDataTest extends HostTest {

    /**
     * Maghrib is given as the word "Sunset" rather than a time, the case the sunset test relies
     * on.
     */
    static final String ADHAN = "{\"fajar_time\":\"05:45 AM\",\"zuhr_time\":\"01:15 PM\",\"asr_time\":\"04:45 PM\","
            + "\"maghrib_time\":\"Sunset\",\"isha_time\":\"08:45 PM\"}";
    static final String PROGRAMS = "{\"program_details\":[{\"prog_id\":\"11\",\"prog_name\":\"Quran Class\","
            + "\"prog_expiry\":\"2030-01-15 18:00\",\"coupons\":[{\"coupon_code\":\"QURAN10\",\"coupon_discount\":\"10\"}]}]}";

    private void storeSalat(String rows) {
        // Both keys must be spelled exactly as the helper reads them; commit writes them before
        // the helper is built.
        prefs().edit().putString("salat_timmings", rows).putString("mohid_adhan_timmings", ADHAN).commit();
    }

    @Test
    public void storedDataIsRebuiltAfterARestart() {
        // The second row has only an iqamah time, and index 1 below is expected to show that time.
        storeSalat("[{\"p_title\":\"Fajr\",\"p_iqamah_time\":\"06:00 AM\",\"p_adhan_time\":\"05:45 AM\"},{\"p_title\":\"Dhuhr\",\"p_iqamah_time\":\"01:30 PM\"}]");
        prefs().edit().putString("pr_details", PROGRAMS).putString("announcements",
                "[{\"an_date\":\"2026-12-01\",\"ann_desc\":\"First\"},{\"an_date\":\"2026-12-02\",\"ann_desc\":\"Second\"}]").commit();
        UpdateHelper helper = UpdateHelper.getInstance(app);

        assertEquals("01:30 PM", helper.getSalatList().get(1).getSalat_time());
        // The stack top is the last entry of the stored array, so peek gives "Second".
        assertEquals("Second", helper.getAnnouncementStack().peek().desc);
        assertEquals("11", helper.getPrInfoList().get(0).prog_id);
        assertEquals("QURAN10", helper.getCouponListForProgram("11").get(0).coupon_code);
        // An unknown program gives an empty list, not null.
        assertTrue(helper.getCouponListForProgram("99").isEmpty());
        assertTrue(helper.isVideoListEmpty());

        // Nine pushes onto two stored entries make 11. The stack keeps 10, dropping the oldest at
        // the bottom ("First"), so "Second" becomes the first element and "News 11" the top.
        for (int i = 3; i <= 11; i++)
            helper.pushAnnouncement(new AnnouncementInfo("News " + i, "2026-12-10"));
        assertEquals(10, helper.getAnnouncementStack().size());
        assertEquals("Second", helper.getAnnouncementStack().firstElement().desc);
        assertEquals("News 11", helper.getAnnouncementStack().peek().desc);
    }

    @Test
    public void iqamahTimeChangeReplacesRowsAndNotifiesWhenTheSettingAllows() {
        storeSalat("[{\"p_title\":\"Fajr\",\"p_iqamah_time\":\"06:00 AM\"},{\"p_title\":\"Dhuhr\",\"p_iqamah_time\":\"01:30 PM\"}]");
        UpdateHelper helper = UpdateHelper.getInstance(app);
        // Loads the stored rows so the update below has rows to replace.
        helper.getSalatList();

        prefs().edit().putBoolean("salatTimeChangeNotification", false).commit();
        // A change message has the notification title before '?', rows split by '|', and each row
        // as title*iqamah*adhan. With the setting off, the row is replaced but nothing is posted.
        helper.updateSalatInfo("Iqamah Time Change?Fajr*06:10 AM*05:45 AM|Dhuhr*01:30 PM*01:15 PM");
        assertEquals("06:10 AM", helper.getSalatList().get(0).getSalat_time());
        assertTrue(notifications().isEmpty());

        prefs().edit().putBoolean("salatTimeChangeNotification", true).commit();
        // Only Fajr changed (06:10 to 06:20), so the one notification lists Fajr and leaves out
        // the unchanged Dhuhr.
        helper.updateSalatInfo("Iqamah Time Change?Fajr*06:20 AM*05:45 AM|Dhuhr*01:30 PM*01:15 PM");
        assertEquals(1, notifications().size());
        assertEquals("Iqamah Time Change", title(notifications().get(0)));
        assertTrue(text(notifications().get(0)).contains("Fajr\t\t-\t\t06:20 AM"));
        assertFalse(text(notifications().get(0)).contains("Dhuhr"));
    }

    @Test
    public void sunsetNeedsAZipCodeAndReplacesMaghribGivenAsText() {
        UpdateHelper helper = UpdateHelper.getInstance(app);
        // Without a stored zip code no sunset is computed and an empty string comes back.
        assertEquals("", helper.calculateSunset());

        prefs().edit().putString("zip_code", "78701").commit();
        storeSalat("[{\"p_title\":\"Fajr\",\"p_iqamah_time\":\"06:00 AM\"},{\"p_title\":\"Dhuhr\",\"p_iqamah_time\":\"01:30 PM\"},"
                + "{\"p_title\":\"Asr\",\"p_iqamah_time\":\"05:00 PM\"},{\"p_title\":\"Maghrib\",\"p_iqamah_time\":\"Sunset\"}]");
        // With a zip code, the Maghrib row given as "Sunset" is expected to hold a computed clock
        // time such as 07:52 PM.
        assertTrue(helper.getSalatList().get(3).getSalat_time().matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void locationAccessFollowsThePermission() {
        UpdateHelper helper = UpdateHelper.getInstance(app);
        // Robolectric denies permissions until they are granted, so the answer flips after the
        // grant.
        assertFalse(helper.canAccessLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(helper.canAccessLocation());
    }

    /**
     * The expected value is fixed, so any change to the native key or to how the digest is encoded
     * breaks this test.
     */
    @Test
    public void securePasswordHashesTheNativeKey() {
        // Base64 of the SHA-512 hex digest of "test-key", the key the build gives the native stand-in
        assertEquals("YzlhM2VlZGUyYmUzMDlhN2QxOWFjMWM4ODI0MDRhNDgzOTNiMGQ1ZTNkOGJlODU2NWQ3Mzk5ZjI0MTEwM2JlZGM1MDBhNGQyMDYwNTE0NWY0ZDgzZDQwMTEwMmI2N2YzNDY4NDg4MDE4NTlmZWJlYzAzODQ4NGQxNmVkOTRhMmU=",
                UpdateHelper.getInstance(app).get_SHA_512_SecurePassword());
    }
}
