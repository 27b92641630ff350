package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialogs (a social service, not rebuilt): show() completes
 * at once, with a new "request" or "post_id" on an open session and an error on a closed one.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Session session;
        private final String resultKey;
        private OnCompleteListener listener;

        Builder(Session session, String resultKey) {
            this.session = session;
            this.resultKey = resultKey;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, "request");
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, "post_id");
        }
    }

    private static int created = 0;
    private final Builder builder;

    private WebDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows nothing and calls the listener before returning, with a counter value as the request
     * or post id. The SDK instead shows a web page and reports the user's answer.
     */
    public void show() {
        if (builder.session == null || !builder.session.isOpened()) {
            builder.listener.onComplete(null, new FacebookException("Session is closed"));
            return;
        }
        Bundle values = new Bundle();
        values.putString(builder.resultKey, String.valueOf(++created));
        builder.listener.onComplete(values, null);
    }
}
