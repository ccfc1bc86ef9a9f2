// Stand-in for the Facebook Android SDK's GraphResponse: the answered object, or an error when there was no token.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: " + (object != null ? object : "error: no access token") + "}";
    }
}
