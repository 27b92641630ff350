package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 3.x Graph request (a social service, not rebuilt): it answers
 * from the session's state, on the main looper, for "me", "me/permissions", and posts to
 * "me/feed" and "me/photos".
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        return new RequestAsyncTask(requests).execute();
    }

    /**
     * Only GET me, GET me/permissions and POST to me/feed or me/photos get data, and every
     * permission is reported as granted. Any other path gets an error, whereas the Graph API
     * serves many more paths and can report permissions as declined.
     */
    Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("Session is closed"));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
            result.put("id", session.userId);
        } else if (httpMethod == HttpMethod.GET && graphPath.equals("me/permissions")) {
            List<Object> data = new ArrayList<Object>();
            for (String permission : session.permissions) {
                Map<String, Object> entry = new HashMap<String, Object>();
                entry.put("permission", permission);
                entry.put("status", "granted");
                data.add(new JSONObject(entry));
            }
            result.put("data", new JSONArray(data));
        } else if (httpMethod == HttpMethod.POST && (graphPath.equals("me/feed") || graphPath.equals("me/photos"))) {
            result.put("id", session.newPostId());
        } else {
            return new Response(null, new FacebookRequestError("Unknown path " + graphPath));
        }
        return new Response(new JSONObject(result), null);
    }
}
