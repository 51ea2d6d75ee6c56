package com.drabero.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void startTheStandIn() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = WebServer.start(folder.getRoot(), 0);
        ErrorReporter.init(RuntimeEnvironment.getApplication(),
                "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/7", false);
    }

    @After
    public void stop() {
        server.stop(1);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** A part of a stored POST, once the stand-in has stored all of it (the headers come last). */
    private File stored(int post, String part) throws InterruptedException {
        File headers = new File(folder.getRoot(), "api/7/store/" + post + ".headers");
        for (int i = 0; i < 200 && !headers.exists(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(25);
        return new File(folder.getRoot(), "api/7/store/" + post + part);
    }

    private JSONObject event(int post) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(stored(post, ".body").toPath()), "UTF-8"));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void captureSendsTheEventWithItsContextsAndAuthHeader() throws Exception {
        ErrorReporter.capture(new EventBuilder().setMessage("Something broke"));

        JSONObject event = event(1);
        assertEquals("Something broke", event.getString("message"));
        assertEquals(32, event.getString("event_id").length());
        assertEquals("com.galnelia.persiancalendar",
                event.getJSONObject("contexts").getJSONObject("package").getString("name"));
        assertEquals("Android", event.getJSONObject("contexts").getJSONObject("os").getString("name"));
        assertEquals("1.0", event.getString("release"));
        String headers = new String(Files.readAllBytes(stored(1, ".headers").toPath()), "UTF-8");
        assertTrue(headers, headers.contains("sentry_key=public,sentry_secret=secret"));
    }

    @Test
    public void withoutANetworkTheEventWaitsInTheCache() throws Exception {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ErrorReporter.capture(new EventBuilder().setMessage("Offline"));
        Thread.sleep(200);
        assertFalse(new File(folder.getRoot(), "api").exists());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        ErrorReporter.sendCachedEvents();
        assertEquals("Offline", event(1).getString("message"));
        assertTrue(EventCache.getInstance().getAll().isEmpty());
    }

    @Test
    public void anUncaughtExceptionIsCapturedAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> handedOn[0] = exception);
        ErrorReporter.init(RuntimeEnvironment.getApplication(),
                "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/7");

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("Crashed");
        });
        crashing.start();
        crashing.join();
        assertEquals("Crashed", handedOn[0].getMessage());

        // Kept until the reporter next starts, as after a restart of the app.
        ErrorReporter.init(RuntimeEnvironment.getApplication(),
                "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/7");
        JSONObject event = event(1);
        assertEquals("fatal", event.getString("level"));
        assertEquals("IllegalStateException", event.getJSONObject("exception").getJSONArray("values")
                .getJSONObject(0).getString("type"));
        assertEquals("java.lang.IllegalStateException", event.getString("culprit"));
        assertSame(CrashHandler.class, Thread.getDefaultUncaughtExceptionHandler().getClass());
    }

    /** A self-signed certificate for 127.0.0.1, which no trust store holds. */
    private static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBgDCCASWgAwIBAgIUY5tzOh6OY5dZaNXB1XfJWo1hCC8wCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJMTI3LjAuMC4xMCAXDTI2MTIxMzAyMDU1OVoYDzIxMjYxMTE5\n"
            + "MDIwNTU5WjAUMRIwEAYDVQQDDAkxMjcuMC4wLjEwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAAT0E0jGplGY8DdZfhMVC/E9HEXKTKF/i1TMsdCuNJJVoEFQy1DXhP1o\n"
            + "rdiwS4pa6l9+qOVJucd54uELWeaFv7QRo1MwUTAdBgNVHQ4EFgQU5xiifoMA8p2+\n"
            + "v/R1iMDwP135cJUwHwYDVR0jBBgwFoAU5xiifoMA8p2+v/R1iMDwP135cJUwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEAt/s929LXdum8TFP+x+kL\n"
            + "ranD65hUjB9Ti2Z21tisMD8CIQD+2pBIdHELzZ6fkEd3OwsBHAtKPN3Vo1rGigf1\n"
            + "bfN+5g==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void theClientForVerifySslOffStillRefusesAnUntrustedCertificate() throws Exception {
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes("US-ASCII")));
        try {
            X509TrustManager trustManager = new AcceptAllTrustManager();
            trustManager.checkServerTrusted(new X509Certificate[] { certificate }, "ECDHE_ECDSA");
            fail("a self-signed certificate was trusted");
        } catch (CertificateException expected) {
        }
    }
}
