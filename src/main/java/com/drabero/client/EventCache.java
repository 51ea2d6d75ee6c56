/*
 * Keeps unsent events as one Java-serialized list in a file under the app's files directory: add
 * reads the whole list, appends and rewrites the file, and getAll reads it and deletes the file.
 * Both are synchronized on the single instance, so the two never interleave.
 */
package com.drabero.client;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Events kept in the app's storage until they can be sent. */
final class EventCache {
    private static final EventCache INSTANCE = new EventCache();

    static EventCache getInstance() {
        return INSTANCE;
    }

    private File file() {
        // ErrorReporter's context must be set before any cache call.
        return new File(ErrorReporter.getInstance().context.getFilesDir(), "error-reporter-events");
    }

    synchronized void add(EventRequest request) {
        List<EventRequest> events = read();
        events.add(request);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(events);
        } catch (Exception e) {
            Log.e("Sentry", "Error caching an event", e);
        }
    }

    /** Takes every kept event out of the cache. */
    synchronized List<EventRequest> getAll() {
        List<EventRequest> events = read();
        file().delete();
        return events;
    }

    @SuppressWarnings("unchecked")
    private List<EventRequest> read() {
        if (!file().exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
            return (List<EventRequest>) in.readObject();
        } catch (Exception e) {
            Log.e("Sentry", "Error reading cached events", e);
            return new ArrayList<>();
        }
    }
}
