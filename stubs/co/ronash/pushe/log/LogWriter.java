package co.ronash.pushe.log;

import android.content.Context;
import android.util.Log;

/** Stand-in for the push SDK's log writer: it writes to Android's log, tagged with the app's package. */
public final class LogWriter {
    private static String tag = "Pushe";

    private LogWriter() {
    }

    public static void init(Context context) {
        tag = "Pushe " + context.getPackageName();
    }

    static void write(String message) {
        Log.i(tag, message);
    }
}
