package com.drabero.client;

/**
 * Keeps an uncaught exception as an event in the cache, sent when the reporter next starts, then
 * hands the exception to the handler it replaced.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final EventCache cache;

    CrashHandler(Thread.UncaughtExceptionHandler previous, EventCache cache) {
        this.previous = previous;
        this.cache = cache;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        ErrorReporter reporter = ErrorReporter.getInstance();
        EventBuilder event = new EventBuilder().setMessage(exception.toString()).setLevel("fatal")
                .setException(exception).setRelease(reporter.packageInfo.versionName);
        event.data.put("contexts", reporter.contexts);
        // The event is written to storage before the previous handler runs, because that handler
        // may end the process.
        cache.add(new EventRequest(event));
        // previous is null when no handler was set before this one.
        if (previous != null) {
            previous.uncaughtException(thread, exception);
        }
    }
}
