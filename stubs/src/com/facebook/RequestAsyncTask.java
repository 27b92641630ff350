package com.facebook;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Facebook SDK 3.x request task: the answers come on the main looper (see Request). */
public class RequestAsyncTask {

    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.callback.onCompleted(request.answer());
                }
            }
        });
        return this;
    }
}
