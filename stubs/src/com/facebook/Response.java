/*
 * Holds only a JSON body and an error, while the SDK's Response also exposes its request.
 */
package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3.x Graph response (see Request). */
public class Response {

    public static class GraphObject {
        private final JSONObject json;

        GraphObject(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }
    }

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error) {
        this.graphObject = json == null ? null : new GraphObject(json);
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
