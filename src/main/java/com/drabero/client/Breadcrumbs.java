package com.drabero.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The trail of what happened before an event, in the event's JSON form; the app records none. */
final class Breadcrumbs {

    JSONObject toJson() {
        try {
            // The values list is always empty. These puts do not fail, so a JSONException is
            // rethrown unchecked.
            return new JSONObject().put("values", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
