/*
 * Checks the GUID provider, the time provider, the carrier IP lookup and HttpRequestManager's
 * request table against the server started once for the class. The providers are reached through
 * ContentResolver.call. Answers arrive asynchronously and some are handed over on the main looper,
 * so every wait goes through pumpUntil. pumpUntil keeps idling that looper until the condition
 * holds or 60 s pass.
 */
package com.tencent.qqlive.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.moka.carrier.CarrierIpFetcher;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.qqlive.network.HttpRequestManager;
import com.tencent.qqlive.services.guid.GUIDProvider;
import com.tencent.qqlive.services.time.TimeProviderUri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The GUID and time providers and the carrier IP lookup against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesStandInTest {
    @BeforeClass
    public static void pointAtStandIn() {
        StandInTestServer.ensureStarted();
    }

    /**
     * The condition is checked first, so one already true returns at once. Otherwise it idles the
     * main looper and sleeps 10 ms between checks.
     */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // The "timed out" assert fails the test once the deadline passes, so a condition that
            // never holds cannot loop forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String call(String method) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Calls the named provider method with no argument or extras and reads the "guid" string
        // from the returned Bundle.
        return resolver.call(GUIDProvider.getGuidUri(), method, null, null).getString("guid");
    }

    @Test
    public void guidIsFetchedOnceAndKept() throws Exception {
        // The first call asks the server; the answer is stored and served from then on.
        pumpUntil(() -> !TextUtils.isEmpty(call("getGuid")));
        // After the wait, a fresh call returns the value that is now stored.
        String guid = call("getGuid");
        assertEquals(32, guid.length());
        // getCacheGuid returning the same value shows the fetched GUID was kept.
        assertEquals(guid, call("getCacheGuid"));
    }

    @Test
    public void carrierIpComesFromTheServer() throws Exception {
        // The slots hold errCode, carrier and ip. errCode stays null until the callback runs,
        // which is what the wait checks.
        final Object[] result = new Object[3];
        CarrierIpFetcher.fetchCarrierIp((errCode, errMsg, carrier, ip) -> {
            result[0] = errCode;
            result[1] = carrier;
            result[2] = ip;
        });
        pumpUntil(() -> result[0] != null);
        assertEquals(0, result[0]);
        // The stand-in's data file names this address a unicom one: carrier 1 on the app's side.
        assertEquals(1, result[1]);
        // The server sees the test's connection coming from loopback, so that is the IP returned.
        assertEquals("127.0.0.1", result[2]);
    }

    @Test
    public void serverTimeComesFromTheServer() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = TimeProviderUri.getAuthorityUri(RuntimeEnvironment.getApplication());
        // The server runs on the same machine, so its time should fall within 60 s of this reading
        // in either direction.
        long before = System.currentTimeMillis();
        // A serverTime of 0 means the provider has no answer yet.
        pumpUntil(() -> resolver.call(uri, "req", null, null).getLong("serverTime") != 0);
        long serverTime = resolver.call(uri, "req", null, null).getLong("serverTime");
        assertTrue(Math.abs(serverTime - before) < 60000);
        assertTrue(resolver.call(uri, "req", null, null).getLong("elapsedRealTime") > 0);
    }

    @Test
    public void answeredRequestIsNotKept() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = TimeProviderUri.getAuthorityUri(RuntimeEnvironment.getApplication());
        pumpUntil(() -> resolver.call(uri, "req", null, null).getLong("serverTime") != 0);
        // requests is a private field, so it is read through reflection from the singleton.
        Field field = HttpRequestManager.class.getDeclaredField("requests");
        field.setAccessible(true);
        SparseArray<?> requests = (SparseArray<?>) field.get(HttpRequestManager.getInstance());
        // The time request was answered above. The table is polled until it is empty instead of
        // being checked once, and the size is read inside a block synchronized on the array.
        pumpUntil(() -> {
            synchronized (requests) {
                return requests.size() == 0;
            }
        });
    }
}
