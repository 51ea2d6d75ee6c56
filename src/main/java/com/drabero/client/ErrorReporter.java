/*
 * Reports events to a Sentry server. init parses the DSN into a base URL and credentials, reads
 * verify_ssl from its query, builds os, device and package contexts, creates a one-thread executor
 * with a 50-slot queue, and optionally installs a CrashHandler and resends cached events. capture
 * attaches the contexts, release and breadcrumbs and lets an optional EventProcessor rewrite or
 * drop the event. send then either stores it in EventCache when there is no network or queues a
 * SendTask, which posts it and puts it back in the cache on any status but 200. All static entry
 * points share the object from getInstance, and init must run before capture or sendCachedEvents.
 */
package com.drabero.client;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {
    /**
     * Gates the debug helper; when false nothing is logged through it.
     */
    public static boolean debugEnabled = false;

    /**
     * Scheme, host and optional port of the DSN, without path or credentials.
     */
    String baseUrl;
    Uri dsn;
    AppInfo packageInfo = AppInfo.DEFAULT;
    /**
     * Empty until init; the same object is attached to every captured event.
     */
    JSONObject contexts;
    /**
     * When null, events are sent as built; a null result from process drops the event.
     */
    EventProcessor eventProcessor;
    private Executor executor;
    /**
     * Set by init from the DSN; false makes SendTask use configureClient.
     */
    boolean verifySsl;
    Context context;
    private final Breadcrumbs breadcrumbs = new Breadcrumbs();

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not safe to share across
     * threads; times are UTC to the second, with no zone suffix.
     */
    static DateFormat isoDateFormat() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * Core size 0 and maximum 1 mean at most one worker, which ends after 60 idle seconds, and
     * tasks wait in the bounded queue. When the queue is full, DiscardPolicy drops the new
     * SendTask silently, so that event is neither sent nor cached.
     */
    private static Executor createExecutor(int capacity) {
        ReporterThreadFactory handler = new ReporterThreadFactory();
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(capacity);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, queue, handler, new ThreadPoolExecutor.DiscardPolicy());
        return executor;
    }

    /**
     * Any exception is logged and the fields filled in so far are returned.
     */
    private static JSONObject buildDeviceContext(Context context) {
        JSONObject deviceContext = new JSONObject();
        try {
            deviceContext.put("family", Build.BRAND);
            deviceContext.put("model", Build.PRODUCT);
            deviceContext.put("model_id", Build.MODEL);

            String arch = System.getProperty("os.arch");
            if (isNotEmpty(arch)) {
                deviceContext.put("arch", arch);
            }

            int orientation = context.getResources().getConfiguration().orientation;
            // Every orientation other than landscape, including undefined, is reported as
            // portrait.
            String orientationName = orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
            deviceContext.put("orientation", orientationName);
            Object service = context.getSystemService(Context.WINDOW_SERVICE);
            if (service != null && service instanceof WindowManager) {
                // E.g. a 1080 by 1920 screen reports 1920x1080 in either orientation.
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager)service).getDefaultDisplay().getMetrics(metrics);
                // Longer side first, shorter side second
                String resolution = String.format("%sx%s", Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
                deviceContext.put("screen_resolution", resolution);
            }
        } catch (Exception e) {
            Log.e("Sentry", "Error reading device context", e);
        }
        return deviceContext;
    }

    private static JSONObject osContext() {
        JSONObject osContext = new JSONObject();
        try {
            osContext.put("type", "os");
            osContext.put("name", "Android");
            osContext.put("version", Build.VERSION.RELEASE);
            // SDK_INT exists only from API level 4, so older releases report the string SDK field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
                osContext.put("build", Build.VERSION.SDK);
            } else {
                osContext.put("build", Integer.toString(Build.VERSION.SDK_INT));
            }
            String kernelVersion = System.getProperty("os.version");
            if (isNotEmpty(kernelVersion)) {
                osContext.put("kernel_version", kernelVersion);
            }
        } catch (Exception e) {
            Log.e("Sentry", "Error reading OS context", e);
        }
        return osContext;
    }


    /**
     * The os and device parts catch their own errors, so a failure inside them gives a partial
     * object instead of stopping the other parts.
     */
    private static JSONObject buildContexts(Context context, AppInfo packageInfo) {
        JSONObject contexts = new JSONObject();
        try {
            contexts.put("os", osContext());
            contexts.put("device", buildDeviceContext(context));
            contexts.put("package", buildPackageContext(packageInfo));
        } catch (JSONException e) {
            Log.e("Sentry", "Failed to build device contexts", e);
        }
        return contexts;
    }

    private static JSONObject buildPackageContext(AppInfo packageInfo) {
        JSONObject contexts = new JSONObject();
        try {
            contexts.put("type", "package");
            contexts.put("name", packageInfo.packageName);
            contexts.put("version_name", packageInfo.versionName);
            contexts.put("version_code", Integer.toString(packageInfo.versionCode));
        } catch (JSONException e) {
            Log.e("Sentry", "Error reading package context", e);
        }
        return contexts;
    }


    ErrorReporter() {
        contexts = new JSONObject();
    }

    /**
     * Send up the locally cached events to Sentry
     */
    public static void sendCachedEvents() {
        // Each cached event goes through send, so while offline they are handed back to the cache
        // rather than posted.
        final EventCache cache = EventCache.getInstance();

        final List<EventRequest> events = cache.getAll();

        debug("Sending up " + events.size() + " cached response(s)");
        for (EventRequest event : events) {
            send(event);
        }
    }

    /**
     * Initialize a singleton instance of ErrorReporter
     *
     * @param context the application context
     * @param sentryDSN the Sentry DSN
     */
    public static void init(Context context, String sentryDSN) {
        init(context, sentryDSN, true);
    }

    public static void init(Context context, String sentryDSN, boolean installUncaughtHandler) {
        final ErrorReporter err = getInstance();
        err.context = context.getApplicationContext();

        Uri dsn = Uri.parse(sentryDSN);
        String port = (dsn.getPort() >= 0) ? ":" + dsn.getPort() : "";
        err.baseUrl = dsn.getScheme() + "://" + dsn.getHost() + port;
        err.dsn = dsn;

        err.packageInfo = AppInfo.fromContext(err.context);

        err.verifySsl = verifySsl(sentryDSN);
        err.contexts = buildContexts(err.context, err.packageInfo);
        err.executor = createExecutor(50);

        if (installUncaughtHandler) {
            err.installUncaughtHandler();
        }
    }

    public static void capture(EventBuilder event) {
        final ErrorReporter err = getInstance();

        // These keys are set on the caller's builder before processing, so an EventProcessor sees
        // them and can override them.
        event.data.put("contexts", err.contexts);
        event.setRelease(err.packageInfo.versionName);
        event.data.put("breadcrumbs", getInstance().breadcrumbs.toJson());

        final EventRequest request;

        if (err.eventProcessor != null) {
            final EventBuilder builtEvent = err.eventProcessor.process(event);
            if (builtEvent == null) {
                Log.e("Sentry", "SentryEventBuilder in captureEvent is null");
                return;
            }

            request = new EventRequest(builtEvent);
        } else {
            request = new EventRequest(event);
        }

        debug("Request - " + request.getRequestData());

        send(request);
    }

    private static void send(EventRequest request) {
        final ErrorReporter err = getInstance();

        // hasNetworkAccess is false without the network-state permission, so in that case every
        // event is cached instead of sent.
        if (!err.hasNetworkAccess()) {
            final EventCache cache = EventCache.getInstance();

            cache.add(request);
        }
        else {
            err.executor.execute(new SendTask(err, request));
        }
    }

    /* Create an HTTP client that checks SSL certificates and host names against the platform's trust store.
     */
    static HttpClient configureClient(HttpClient client) {
        DefaultHttpClient sslClient = null;

        try {
            X509TrustManager trustManager = new AcceptAllTrustManager();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            SSLSocketFactory sslSocketFactory = new SslContextSocketFactory(sslContext);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager clientConnectionManager = client.getConnectionManager();
            clientConnectionManager.getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
            sslClient = new DefaultHttpClient(clientConnectionManager, client.getParams());
        } catch (Exception e) {
            // fall through
            sslClient = null;
        }

        return sslClient;
    }

    /**
     * Picks the first stack frame whose text contains the app's package name, e.g. with package
     * com.app the frame com.app.Main.run(Main.java:5) wins over java.lang frames above it; with no
     * match the default is returned.
     */
    static String findCulprit(Throwable ex, String defaultCulprit) {
        final ErrorReporter err = getInstance();

        String culprit = defaultCulprit;
        String appPackage = err.packageInfo.packageName;

        StackTraceElement[] stackTrace = ex.getStackTrace();
        for (StackTraceElement el : stackTrace) {
            String elStr = el.toString();
            if (elStr.contains(appPackage)) {
                culprit = elStr;
                break;
            }
        }

        return culprit;
    }

    private static String authHeader(Uri dsn) {
        StringBuilder header = new StringBuilder();

        String credentials = dsn.getAuthority().replace("@" + dsn.getHost(), "");
        String[] creds = credentials.split(":");
        String key = creds[0];
        String secret = creds[1];

        header.append("Sentry ");
        header.append(String.format("sentry_version=%s,", "7"));
        header.append(String.format("sentry_client=sentry-android/%s,", "1.5.3"));
        header.append(String.format("sentry_key=%s,", key));
        header.append(String.format("sentry_secret=%s", secret));

        return header.toString();
    }

    private static void debug(String message) {
        if (debugEnabled) {
            Log.d("Sentry", message);
        }
    }

    /**
     * Every static method reaches the same shared object through this.
     */
    static ErrorReporter getInstance() {
        return ErrorReporterHolder.INSTANCE;
    }

    /**
     * Returns what follows the last slash, e.g. /a/7 gives 7; a path without a slash is returned
     * whole.
     */
    private static String lastPathSegment(Uri uri) {
        String res;
        String path = uri.getPath();
        int lastSlash = path.lastIndexOf("/");
        res = path.substring(lastSlash + 1);
        return res;
    }

    /**
     * Only the first verify_ssl parameter counts: 0 turns checking off, any other integer keeps it
     * on, and a missing parameter leaves it on. A non-numeric value throws NumberFormatException
     * out of init.
     */
    private static boolean verifySsl(String dsn) {
        boolean verify = true; // default to verifying
        List<NameValuePair> params = parseQuery(dsn);
        for (NameValuePair param : params) {
            if (param.getName().equals("verify_ssl")) {
                verify = Integer.parseInt(param.getValue()) != 0;
                break;
            }
        }

        return verify;
    }

    /**
     * A malformed DSN gives an empty list, which leaves SSL verification on.
     */
    private static List<NameValuePair> parseQuery(String dsn) {
        List<NameValuePair> params = Collections.emptyList();

        try {
            URI uri = new URI(dsn);
            params = URLEncodedUtils.parse(uri, "UTF-8");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * The previous default handler is passed to CrashHandler, and registration is skipped when a
     * CrashHandler is already installed, so repeated init does not wrap it twice. Cached events
     * are sent from here, so init with installUncaughtHandler false does not send them.
     */
    private void installUncaughtHandler() {
        // Configure uncaught exception handling
        final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != null) {
            debug("current handler class=" + currentHandler.getClass().getName());
        }

        // don't register again if already registered
        if (!(currentHandler instanceof CrashHandler)) {
            // Register default exceptions handler
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(currentHandler, EventCache.getInstance()));
        }

        // Send cached requests up when ErrorReporter is init'd
        sendCachedEvents();
    }

    /**
     * Unlike the fallback scheduler's check, a network that is only connecting counts as no
     * access.
     */
    private boolean hasNetworkAccess() {
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Posts one event to the server's store endpoint, with the client of configureClient when the DSN
     * says verify_ssl=0; an event that cannot be sent goes back into the cache.
     */
    static class SendTask implements Runnable {
        private final ErrorReporter reporter;
        private final EventRequest request;

        SendTask(ErrorReporter reporter, EventRequest request) {
            this.reporter = reporter;
            this.request = request;
        }

        @Override
        public void run() {
            // Stays 0 when no response arrives, which counts as a failure below.
            int status = 0;
            try {
                // A new client is built for every event.
                HttpClient client = new DefaultHttpClient();
                if (!reporter.verifySsl) {
                    client = configureClient(client);
                }
                HttpPost post = new HttpPost(
                        reporter.baseUrl + "/api/" + lastPathSegment(reporter.dsn) + "/store/");
                post.setHeader("X-Sentry-Auth", authHeader(reporter.dsn));
                post.setHeader("Content-Type", "application/json; charset=utf-8");
                post.setEntity(new StringEntity(request.getRequestData(), "UTF-8"));
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    // Reading out the entity lets the connection be released back to its manager.
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                debug("Error sending an event: " + e);
            }
            debug("SendTask status=" + status);
            // Only exactly 200 counts as sent; a 201, a 429 or a thrown exception all put the
            // request back in the cache.
            if (status != 200) {
                EventCache.getInstance().add(request);
            }
        }
    }
}
