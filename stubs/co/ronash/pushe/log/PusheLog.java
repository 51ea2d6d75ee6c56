package co.ronash.pushe.log;

import android.content.Context;

/** Stand-in for the push SDK's log: messages go to Android's log through LogWriter. */
public final class PusheLog {

    private PusheLog() {
    }

    public static void setContext(Context context) {
        LogWriter.init(context);
    }

    public static void log(String message) {
        LogWriter.write(message);
    }
}
