package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x session (a sign-in service, not rebuilt). Signing in opens a
 * session at once, for a user id and an access token that it makes. publish_actions is granted
 * only when requestNewPublishPermissions asks for it, and not at all after a test's
 * refusePublishPermissions(true).
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static final Random random = new Random();
    private static Session activeSession = null;
    private static boolean refusePublish = false;

    final String userId = String.valueOf(100000000L + random.nextInt(900000000));
    final List<String> permissions = new ArrayList<String>();
    private String accessToken = UUID.randomUUID().toString().replace("-", "");
    private SessionState state = SessionState.OPENED;
    private int posts = 0;

    private Session() {
        permissions.add("public_profile");
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Opens a new session at once and calls back before returning, ignoring the activity and
     * allowLoginUI. The SDK instead logs in through its own UI and reports the state later.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        activeSession = new Session();
        callback.call(activeSession, activeSession.state, null);
        return activeSession;
    }

    public static void refusePublishPermissions(boolean refuse) {
        refusePublish = refuse;
    }

    public boolean isOpened() {
        return state != SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
    }

    /**
     * Grants without asking the user, unless a test has called refusePublishPermissions(true).
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!refusePublish) {
            permissions.addAll(request.permissions);
            state = SessionState.OPENED_TOKEN_UPDATED;
        }
        request.callback.call(this, state, null);
    }

    String newPostId() {
        return userId + "_" + (++posts);
    }
}
