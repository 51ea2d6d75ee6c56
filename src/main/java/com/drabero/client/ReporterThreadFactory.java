package com.drabero.client;

import java.util.concurrent.ThreadFactory;

/** Makes the background thread that sends events: a daemon thread of low priority. */
final class ReporterThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ErrorReporter");
        // As a daemon thread, a send in progress never keeps the process alive.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
