package com.drabero.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One event's data in the Sentry protocol: its id, time, level and message, and an exception's details. */
public class EventBuilder {
    /**
     * Keys follow the Sentry event fields. EventRequest turns the whole map into JSON, and callers
     * may add keys such as contexts.
     */
    final Map<String, Object> data = new HashMap<>();

    public EventBuilder() {
        // The id is the random UUID's 32 hex digits without dashes.
        data.put("event_id", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", ErrorReporter.isoDateFormat().format(new Date()));
        // The level stays error unless setLevel changes it.
        data.put("level", "error");
        data.put("platform", "java");
    }

    public EventBuilder setMessage(String message) {
        data.put("message", message);
        return this;
    }

    public EventBuilder setLevel(String level) {
        data.put("level", level);
        return this;
    }

    public EventBuilder setRelease(String release) {
        data.put("release", release);
        return this;
    }

    /** The exception's type, message and stack, and as culprit its first frame in the app. */
    public EventBuilder setException(Throwable exception) {
        data.put("culprit", ErrorReporter.findCulprit(exception, exception.getClass().getName()));
        try {
            JSONArray frames = new JSONArray();
            StackTraceElement[] stack = exception.getStackTrace();
            // Sentry lists frames from the outermost call to the one that threw.
            for (int i = stack.length - 1; i >= 0; i--) {
                // org.json drops a key put with a null value, so a frame without a file name has
                // no filename.
                frames.put(new JSONObject()
                        .put("module", stack[i].getClassName())
                        .put("function", stack[i].getMethodName())
                        .put("filename", stack[i].getFileName())
                        .put("lineno", stack[i].getLineNumber()));
            }
            // With no message, value is left out, as org.json drops null values.
            JSONObject value = new JSONObject()
                    .put("type", exception.getClass().getSimpleName())
                    .put("value", exception.getMessage())
                    .put("module", exception.getClass().getPackage().getName())
                    .put("stacktrace", new JSONObject().put("frames", frames));
            data.put("exception", new JSONObject().put("values", new JSONArray().put(value)));
        } catch (JSONException e) {
            // These puts hold only strings, ints and JSON objects, so a JSONException is not
            // expected and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return this;
    }
}
