/*
 * The connector's callbacks go to a dynamic proxy of IMohidPlus. The proxy records each callback
 * as an array of the method name followed by its arguments in a shared FIFO list. next() pumps the
 * looper until a record exists and removes the oldest one, so callbacks are read in arrival order.
 * Each test starts a request, then asserts on the callback name, on argument positions (index 1
 * onward), and sometimes on stored preferences or toasts.
 */
package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallenex.mymohid.mohiddataconnector.MohidDataConnector;
import com.gallenex.mymohid.mohiddataconnector.datamodel.CommunicationInfo;
import com.gallenex.mymohid.mohiddataconnector.datamodel.IMohidPlus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 14 to 19: the connector's other server calls, each answered through a caller's IMohidPlus. */
public class ServerCallsTest extends HostTest {

    /**
     * Shared by every connector this test builds. A callback that no next() reads stays queued and
     * is returned by the following next().
     */
    private final List<Object[]> calls = new ArrayList<>();

    private MohidDataConnector connector() {
        IMohidPlus caller = (IMohidPlus) Proxy.newProxyInstance(IMohidPlus.class.getClassLoader(),
                new Class<?>[]{IMohidPlus.class}, (proxy, method, args) -> {
                    // Index 0 holds the method name, so callback argument n sits at index n + 1.
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    // Every callback is treated as returning nothing.
                    return null;
                });
        return new MohidDataConnector(caller, app);
    }

    /** Waits for the next callback and returns its name and arguments. */
    private Object[] next() throws InterruptedException {
        idleUntil(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    @Test
    public void authenticationStoresTheSettingsFallsBackToTheSettingsFileAndRefusesUnknownKeys() throws InterruptedException {
        MohidDataConnector connector = connector();
        // For authentication, index 2 holds the CommunicationInfo and index 3 the result code.
        // Code 1 is asserted for a known key, together with the key and the derived URLs saved in
        // preferences.
        connector.authenticateUser("kiosk1", 1);
        Object[] call = next();
        assertEquals("OnMohidAuthenticate", call[0]);
        assertEquals(1, call[3]);
        assertEquals("https://us.portal-host.example/tx/austin/central/masjid/plus/api",
                ((CommunicationInfo) call[2]).getPostAddress());
        assertEquals("kiosk1", prefs().getString("kiosk_key", ""));
        assertEquals("https://us.portal-host.example/tx/austin/central/masjid/plus/api/get_categories",
                prefs().getString("getUrl", ""));

        // A second known key is expected to succeed as well, leaving an http post address in
        // preferences.
        connector.authenticateUser("kiosk2", 1);
        call = next();
        assertEquals(1, call[3]);
        assertEquals("http://us.portal-host.example/tx/austin/central/masjid/plus/api", prefs().getString("postUrl", ""));

        // An unknown key gets no CommunicationInfo and result code 2.
        connector.authenticateUser("kiosk9", 1);
        call = next();
        assertNull(call[2]);
        assertEquals(2, call[3]);
    }

    @Test
    public void versionCheckReportsANewerVersionOrNoneAndFallsBackToTheVersionFile() throws InterruptedException {
        MohidDataConnector connector = connector();
        // Current version 83 is expected to get a download link naming version 90, so a newer
        // version is reported.
        connector.checkLatestAvailableVersion(83);
        Object[] call = next();
        assertEquals("OnMohidVersionCheckResponse", call[0]);
        assertEquals("https://files-host.example/apk/MOHID_Plus_90.apk", call[2]);

        connector.checkLatestAvailableVersion(90);
        // No callback is expected here, so the wait is on the toast. A callback that did arrive
        // would stay queued and be read by the next() below.
        idleUntil(() -> ShadowToast.showedToast("No update available ..."));

        connector.checkLatestAvailableVersion(0);
        // Version 0 is expected to get the link without a version number in its name.
        assertEquals("https://files-host.example/apk/MOHID_Plus.apk", next()[2]);
    }

    @Test
    public void transactionsReachTheirCallbacksAndSearchFindsThePostedDonation() throws Exception {
        // Written before the connector is built. The flash screen URL asserted below is this
        // address plus "/get_portal".
        prefs().edit().putString("postUrl", DataUpdateTest.POST_URL).commit();
        MohidDataConnector connector = connector();
        assertEquals(DataUpdateTest.POST_URL + "/get_portal", connector.getFlashScreenUrl());

        // Type 1 posts a donation. Index 1 is the JSON text of the record the server stored, so
        // the posted amount comes back in it.
        connector.mohidPostData(Map.of("donor", "Amina", "amount", "25"), 1, 15000, 0);
        Object[] call = next();
        assertEquals("OnMohidTransactionResult", call[0]);
        assertEquals("25", new JSONObject((String) call[1]).getString("amount"));

        // Pairs each request type with the callback it should reach. Each pair is posted with one
        // field that must be echoed back.
        String[][] expected = {{"3", "OnMohidTransactionResult"}, {"4", "OnMohidTransactionResult"},
                {"6", "OnMohidSubscriptionResult"}, {"7", "OnMohidRegIdStoreResult"}, {"9", "OnMohidHeartbeatResult"}};
        for (String[] typeAndCallback : expected) {
            connector.mohidPostData(Map.of("field", "value"), Integer.parseInt(typeAndCallback[0]), 15000, 0);
            call = next();
            assertEquals(typeAndCallback[1], call[0]);
            assertEquals("value", new JSONObject((String) call[1]).getString("field"));
        }

        // Type 10 searches stored donations whose fields include every posted field. The server
        // keeps records for its whole run, so earlier runs may add matches, and the check looks
        // for the amount posted above rather than an exact result.
        connector.mohidPostData(Map.of("donor", "Amina"), 10, 15000, 0);
        call = next();
        assertEquals("OnMohidUserSearchResult", call[0]);
        assertTrue(((String) call[1]).contains("\"amount\":\"25\""));

        // The server answers 404 to a POST it doesn't know, and type 8 is expected to end there.
        // The error callback carries the status at index 1 and the request kind at index 3.
        connector.mohidPostData(Map.of("field", "value"), 8, 15000, 0);
        call = next();
        assertEquals("OnMohidNetworkConnectionError", call[0]);
        assertEquals(404, call[1]);
        assertEquals("MOHID_TRANSACTION", call[3]);
    }

    @Test
    public void ukAddressLookupAnswersKnownPostcodesAndReportsUnknownOnes() throws Exception {
        MohidDataConnector connector = connector();
        // A known postcode yields a JSONObject with one entry in "addresses". An unknown one
        // reports error code 6 for the UK address request.
        connector.getUkAddressFromPostCode("uk-token", "SW1A1AA");
        Object[] call = next();
        assertEquals("OnGetAddressUkResult", call[0]);
        assertEquals(1, ((JSONObject) call[1]).getJSONArray("addresses").length());

        connector.getUkAddressFromPostCode("uk-token", "ZZ99ZZ");
        call = next();
        assertEquals("OnMohidNetworkConnectionError", call[0]);
        assertEquals(6, call[1]);
        assertEquals("REQTYPE_GET_UK_ADDRESS", call[3]);
    }

    @Test
    public void adhanProbeLogsTheTimings() throws InterruptedException {
        // No connector callback is involved: the result is only logged, so the wait watches the
        // log tag for a line with the Maghrib timing.
        UpdateHelper.getInstance(app).getLatLong("78701");
        idleUntil(() -> ShadowLog.getLogsForTag("FHD_SLT").stream()
                .anyMatch(log -> log.msg.startsWith("ADHAN API RESULT:") && log.msg.contains("Maghrib")));
    }

    @Test
    public void readFileGivesTheFirstLineOrAProblem() {
        MohidDataConnector connector = connector();
        // Expected to return the file's first line, and for a missing file the fixed message
        // instead of throwing.
        assertEquals("85", connector.readFile("http://files-host.example/apk/version.txt"));
        assertEquals("Problem reading the file", connector.readFile("http://files-host.example/apk/missing.txt"));
    }
}
