/*
 * Drives UpdateHelper's data updates against the stub server and checks what lands in shared
 * preferences, in UpdateHelper's lists and in toasts. Each test idles the main looper until the
 * success event or an expected toast appears, then asserts. The failure tests check that no
 * success event was posted. For malformed data, the test also checks that no masjid name was
 * stored.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: the masjid's data fetched from the stub server through UpdateHelper. */
public class DataUpdateTest extends HostTest {

    /**
     * The expected post URL: the country is a subdomain of the host, followed by state, region and
     * masjid as path segments, then the API path.
     */
    static final String POST_URL = "https://us.portal-host.example/tx/austin/central/masjid/plus/api";

    @Test
    public void fullUpdateFillsPreferencesListsAndPostsSuccess() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateHelper helper = UpdateHelper.getInstance(app);
        // The wait covers the yearly timings as well as the event, so the list assertions below do
        // not race a later reply.
        idleUntil(() -> event != null && !helper.getYearlySalatTimes().isEmpty());

        assertEquals("UPDATE_SUCCESS", event.data);
        // The stored key equals the country, state, region and masjid parts run together in
        // capitals, matching the key passed directly in the tests below.
        assertEquals("USTXAUSTINCENTRAL", prefs().getString("key", ""));
        assertEquals("Central Masjid", prefs().getString("m_name", ""));
        assertEquals("Austin", prefs().getString("m_city", ""));
        assertEquals("100 Main St Suite 2 Austin TX USA 78701", prefs().getString("m_address", ""));
        // Colors are stored as ints, so the expected values come from Color.parseColor of the same
        // hex strings.
        assertEquals(Color.parseColor("#1B5E20"), prefs().getInt("main_color_id", 0));
        assertEquals(Color.parseColor("#FC4349"), prefs().getInt("accent_color_id", 0));
        assertTrue(prefs().getString("fr_details", "").contains("Annual Fundraising Dinner"));
        assertEquals(POST_URL, prefs().getString("postUrl", ""));
        // A successful update must post no notification.
        assertTrue(notifications().isEmpty());

        assertEquals(3, helper.getAnnouncementStack().size());
        assertEquals("Parking lot repaving", helper.getAnnouncementStack().peek().desc);
        assertEquals("v1", helper.getVideoInfoLIst().get(0).id);
        assertEquals("Fajr", helper.getSalatList().get(0).getSalat_title());
        assertEquals("06:00 AM", helper.getSalatList().get(0).getSalat_time());
        // The fourth salat time is only checked for its hh:mm AM/PM form, because its value is not
        // fixed by the test.
        assertTrue(helper.getSalatList().get(3).getSalat_time().matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(2, helper.getPrInfoList().size());
        assertEquals("11", helper.getPrInfoList().get(0).prog_id);
        assertEquals(2, helper.getYearlySalatTimes().size());
    }

    @Test
    public void everyHostIsAddressedOverHttps() {
        // No reply is awaited here: the URL is checked straight after the call, so it must be
        // stored before the request completes.
        UpdateHelper.getInstance(app).getMohidLibrary()
                .updateMohidData("USTXAUSTINCENTRAL", "us", "tx", "austin", "central", 5, "masjid-host.example");
        assertEquals("https://us.masjid-host.example/tx/austin/central/masjid/plus/api", prefs().getString("postUrl", ""));
    }

    @Test
    public void categoryUpdateFetchesNoProgramsOrFundraisers() throws InterruptedException {
        UpdateHelper helper = UpdateHelper.getInstance(app);
        helper.updateCatData();
        idleUntil(() -> event != null);

        assertEquals("Central Masjid", prefs().getString("m_name", ""));
        // The null defaults make the test fail if these keys are absent; a category update must
        // store them as empty strings.
        assertEquals("", prefs().getString("pr_details", null));
        assertEquals("", prefs().getString("fr_details", null));
        assertTrue(helper.getPrInfoList().isEmpty());
    }

    @Test
    public void programsAndFundraisersUpdatesStoreTheirDetails() throws InterruptedException {
        prefs().edit().putString("postUrl", POST_URL).commit();
        UpdateHelper helper = UpdateHelper.getInstance(app);

        helper.updatePrData();
        idleUntil(() -> event != null);
        assertTrue(prefs().getString("pr_details", "").contains("Quran Class"));
        assertEquals(2, helper.getPrInfoList().size());

        // Reset so the wait below sees the fundraiser update's event rather than the one left by
        // the program update.
        event = null;
        helper.updateFrData();
        idleUntil(() -> event != null);
        assertTrue(prefs().getString("fr_details", "").contains("Annual Fundraising Dinner"));
    }

    @Test
    public void unknownKeyShowsTheServerErrorToast() throws InterruptedException {
        UpdateHelper.getInstance(app).getMohidLibrary()
                .updateMohidData("USTXAUSTINNOWHERE", "us", "tx", "austin", "nowhere", 3, "portal-host.example");
        // The unknown masjid gets an error reply from the server, and the wait ends when the
        // matching toast is shown.
        idleUntil(() -> ShadowToast.showedToast("[0x2A04] UPDATE FAILURE - Server Error ..."));
        assertNull(event);
    }

    @Test
    public void malformedDataShowsTheParseErrorToastsAndNoSuccess() throws InterruptedException {
        UpdateHelper.getInstance(app).getMohidLibrary()
                .updateMohidData("USTXAUSTINBROKEN", "us", "tx", "austin", "broken", 5, "portal-host.example");
        idleUntil(() -> ShadowToast.showedToast("[0x002A]UPDATE FAILURE - INVALID DATA !"));
        assertTrue(ShadowToast.showedToast("[0x3A01]UPDATE FAILURE - INVALID DATA Received!"));
        assertNull(event);
        // No masjid name is stored, so the failed parse did not write the masjid's data to
        // preferences.
        assertFalse(prefs().contains("m_name"));
    }
}
