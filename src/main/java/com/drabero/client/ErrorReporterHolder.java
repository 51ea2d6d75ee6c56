package com.drabero.client;

/** Holds the single ErrorReporter, made on first use. */
final class ErrorReporterHolder {
    /**
     * Java initializes this class on first access, so the reporter is made once, lazily, without
     * locking.
     */
    static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporterHolder() {
    }
}
