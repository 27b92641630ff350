/*
 * Shares the game's text, links, photos, app requests and feed stories on Facebook, and reports
 * outcomes to the caller through QShareSDK.callback on the GL thread. Each public send method
 * stores its arguments in static fields, then runs login with a share type on the UI thread. login
 * opens a session if needed. checkPermission reads me/permissions and, once publish_actions is
 * granted, share dispatches to the matching doSend method, which reads the same fields back.
 * Because those fields are shared, a second send made before the first reaches its doSend method
 * overwrites the first one's content. Code 0 means success, and 1 or -1 means failure.
 */
package com.privolin.game.utils.fbapi;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.privolin.game.utils.sdk.QJavaSDK;
import com.privolin.game.utils.shareSDK.QShareSDK;
import com.sixwaves.sangoku.Q2;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBShareAPI
{

    private final static String TAG = "fb";

    /**
     * Hold the arguments of the latest send call until a doSend method reads them. For stories,
     * title holds the caption and imgFileUrl the picture URL.
     */
    private static String text = "";
    private static String url = "";
    private static String iconFileUrl = "";
    private static String title = "";
    private static String description = "";
    private static String imgFileUrl = "";
    private static String name = "";

    /**
     * Share types pass from the send methods through login and checkPermission to share. A value
     * not listed here makes share do nothing.
     */
    private final static int SHARE_TEXT = 0;
    private final static int SHARE_LINK = 1;
    private final static int SHARE_IMAGE = 2;
    private final static int SHARE_REQ = 3;
    private final static int SHARE_STORY = 4;

    private static void share(int shareType)
    {
        switch (shareType)
        {
            case SHARE_TEXT:
                doSendText();
                break;
            case SHARE_LINK:
                doSendLink();
                break;
            case SHARE_IMAGE:
                doSendImage();
                break;
            case SHARE_REQ:
                doSendRequest();
                break;
            case SHARE_STORY:
                doSendStory();
                break;
        }
    }

    private static void doSendText()
    {
        // The indeterminate spinner has no title or message. It stays up until the request
        // callback or an early-exit path dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(Q2.instance, "", "", true);
        Bundle postParams = new Bundle();
        postParams.putString("message", text);
        Request.Callback callback = new Request.Callback() {
            public void onCompleted(Response response) {
                progressDialog.dismiss();
                parseResponse(response);
            }
        };

        // Posts to the feed of the active session on a background task. parseResponse turns the
        // result into the callback.
        Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, callback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    private static void doSendLink()
    {
        final ProgressDialog progressDialog = ProgressDialog.show(Q2.instance, "", "", true);
        Bundle postParams = new Bundle();
        postParams.putString("name", title);
        postParams.putString("description", description);
        postParams.putString("link", url);
        // The icon URL is sent as the link preview picture.
        postParams.putString("picture", iconFileUrl);

        Request.Callback callback = new Request.Callback() {
            public void onCompleted(Response response) {
                progressDialog.dismiss();
                parseResponse(response);
            }
        };

        Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, callback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    private static void doSendImage()
    {
        final ProgressDialog progressDialog = ProgressDialog.show(Q2.instance, "", "", true);
        String path = imgFileUrl;
        File file = new File(path);
        // A missing file is reported as code -1 at once, without contacting Facebook.
        if (!file.exists()) {
            progressDialog.dismiss();
            Q2.instance.runOnGLThread(new Runnable() {
                public void run() {
                    QShareSDK.callback(-1, "sendImage:\t" + imgFileUrl + "\tnot exist");
                }
            });
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The decoded bitmap is converted to bytes and uploaded as the photo source, with an empty
        // message.
        byte[] imgData = QShareSDK.bmpToByteArray(bitmap, true);

        Bundle imageParams = new Bundle();

        imageParams.putString("message", "");
        imageParams.putByteArray("source", imgData);

        Request.Callback imageCallback = new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(TAG, "request complete");
                progressDialog.dismiss();
                parseResponse(response);
            }
        };

        Request request = new Request(Session.getActiveSession(), "me/photos", imageParams, HttpMethod.POST, imageCallback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        Log.i(TAG, "start request");
        task.execute();
    }

    private static void doSendRequest()
    {
        Log.i(TAG, "send requrest");
        Bundle params = new Bundle();
        params.putString("message", text);
        // Opens the app-request dialog with text as its message. The outcome is only logged, and
        // no callbackLua call is made, so the caller gets no result for requests.
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Q2.getContext(),
                Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                // Request cancelled by the user
                            } else {
                                error.printStackTrace();
                                Log.e(TAG, "Network Error");
                            }
                        } else {
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Log.i(TAG, "Invitation sent");
                            }
                        }
                    }

                }).build();
        requestsDialog.show();
    }

    /**
     * Posts to the GL thread, so QShareSDK.callback runs there rather than on the UI thread or a
     * request thread.
     */
    private static void callbackLua(final int code, final String msg)
    {
        Q2.instance.runOnGLThread(new Runnable() {
            public void run() {
                QShareSDK.callback(code, msg);
            }
        });
    }

    /**
     * Asks the user for publish_actions, then checks again with isGrant false. A second refusal
     * therefore reports "no permission" instead of asking again in a loop.
     */
    private static void grantPublishPermission(final int shareType)
    {
        Session s = Session.getActiveSession();

        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(Q2.instance, Arrays.asList("publish_actions"));
        newPermissionsRequest.setCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {

                if (exception != null) {
                    Log.e(TAG, "grant permission error. " + exception.getMessage());
                    callbackLua(1, "");
                    return;
                }
                checkPermission(shareType, false);
            }
        });

        s.requestNewPublishPermissions(newPermissionsRequest);
    }

    private static void checkPermission(final int shareType, final boolean isGrant)
    {
        Request request = new Request(
                Session.getActiveSession(),
                "me/permissions",
                null,
                HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.e(TAG, "FacebookRequestError " + error.getErrorMessage());
                            callbackLua(1, "");
                        } else {
                            // Expects data to be an array of objects with permission and status
                            // fields. The share runs as soon as publish_actions is found with
                            // status granted, and the scan stops there.
                            JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                            Log.i(TAG, graphResponse.toString());
                            try {
                                JSONArray dataArray = graphResponse.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject permObj = dataArray.getJSONObject(i);
                                    if (permObj.getString("permission").equals("publish_actions") &&
                                            permObj.getString("status").equals("granted")) {
                                        // permission granted
                                        Log.i(TAG, "start share");
                                        share(shareType);
                                        return;
                                    }
                                }
                                // cannot find publish_actions in permission list
                                if (isGrant) {
                                    grantPublishPermission(shareType);
                                } else {
                                    callbackLua(1, "no permission");
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON error " + e.getMessage());
                                callbackLua(1, "");
                            }
                        }
                    }
                }
                );
        Log.i(TAG, "check permission");
        Request.executeBatchAsync(request);
    }

    private static void parseResponse(Response response)
    {
        // Starts as failure with an empty message. Only a response without an error changes the
        // code to 0.
        int code = -1;
        String msg = "";
        // a failed request carries no graph object
        if (response.getGraphObject() != null) {
            JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
            try {
                // the post id must be present in a valid response
                graphResponse.getString("id");
            } catch (JSONException e) {
                Log.e(TAG, "JSON error " + e.getMessage());
                msg = "facebook response json error";
            }
        }
        FacebookRequestError error = response.getError();
        // A request error overrides any JSON message, giving (-1, "facebook share error").
        if (error != null) {
            Log.e(TAG, "response error " + error.getErrorMessage());
            msg = "facebook share error";
        } else {
            code = 0;
        }
        callbackLua(code, msg);
    }

    /**
     * The field is written on the caller's thread. login then runs on the UI thread, where any
     * login or permission UI it opens is created.
     */
    public static void sendText(final String text)
    {
        FBShareAPI.text = text;
        Q2.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                FBShareAPI.login(SHARE_TEXT);
            }
        });
    }

    public static void sendLink(final String url, final String iconFileUrl, final String title, final String description)
    {
        FBShareAPI.url = url;
        FBShareAPI.iconFileUrl = iconFileUrl;
        FBShareAPI.title = title;
        FBShareAPI.description = description;
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBShareAPI.login(SHARE_LINK);
            }
        });
    }

    public static void sendImage(final String imgFileUrl)
    {
        FBShareAPI.imgFileUrl = imgFileUrl;
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBShareAPI.login(SHARE_IMAGE);
            }
        });
    }

    public static void logEvent(final String event) {
        // Creates a new logger on every call and logs the event by name alone. It needs no login
        // or permission.
        AppEventsLogger logger = AppEventsLogger.newLogger(Q2.instance);
        logger.logEvent(event);
    }

    public static void sendRequest(final String title, final String msg) {
        FBShareAPI.text = msg;
        FBShareAPI.title = title;
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBShareAPI.login(SHARE_REQ);
            }
        });
    }

    public static void sendStory(final String name, final String caption, final String description, final String link, final String picture)
    {
        Log.i(TAG, "start share story ooooo");
        FBShareAPI.name = name;
        // The caption goes into title and the picture into imgFileUrl, and doSendStory reads them
        // back from there.
        FBShareAPI.title = caption;
        FBShareAPI.description = description;
        FBShareAPI.url = link;
        FBShareAPI.imgFileUrl = picture;
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBShareAPI.login(SHARE_STORY);
            }
        });
    }

    /**
     * With no open session, this opens one with login UI and checks the publish permission, then
     * shares, only when the callback sees it opened. Callbacks with no exception and no open
     * session do nothing.
     */
    private static void login(final int shareType)
    {
        Session s = Session.getActiveSession();
        if (s == null || !s.isOpened()) {
            // The cast requires QJavaSDK's context to be a Cocos2dxActivity; any other type throws
            // ClassCastException.
            Cocos2dxActivity activity = (Cocos2dxActivity)QJavaSDK.getContext();
            Session.openActiveSession(activity,
                    true,
                    new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {

                            if (exception != null) {
                                String errmsg = exception.getMessage();
                                Log.e(TAG, "facebook login error. " + errmsg);
                                callbackLua(-1, "facebook share fail");
                            } else if (session != null && session.isOpened()) {
                                checkPermission(shareType, true);
                            }
                        }
                    });
        } else {
            // An already open session skips login and goes straight to the permission check, which
            // may still ask for publish_actions.
            checkPermission(shareType, true);
        }
    }

    private static void doSendStory()
    {
        // Shows the feed dialog directly, so unlike the graph posts it shows no spinner and does
        // not use parseResponse.
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", title);
        params.putString("description", description);
        params.putString("link", url);
        params.putString("picture", imgFileUrl);
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(Q2.getContext(),
                        Session.getActiveSession(),
                        params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error == null) {
                    // When the story is posted, report success.
                    final String postId = values.getString("post_id");
                    // Success is reported only when a post_id comes back. Completing without one
                    // sends no callback, and neither does closing the dialog.
                    if (postId != null) {
                        // callbackLua already posts to the GL thread, so this nests one GL task
                        // inside another.
                        Q2.instance.runOnGLThread(new Runnable() {
                            public void run() {
                                callbackLua(0, "");
                            }
                        });
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User clicked the "x" button
                } else {
                    // Generic, ex: network error
                    callbackLua(-1, "facebook share fail");
                }
            }
        }).build();
        feedDialog.show();
    }
}
