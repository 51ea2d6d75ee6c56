package com.drabero.client;

import org.json.JSONObject;

import java.io.Serializable;

/** The JSON body that sends one event. */
final class EventRequest implements Serializable {
    private final String requestData;

    EventRequest(EventBuilder event) {
        // Made once here, so only a String is kept for serializing into the cache, unaffected by
        // later changes to the builder.
        requestData = new JSONObject(event.data).toString();
    }

    String getRequestData() {
        return requestData;
    }
}
