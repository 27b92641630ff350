package com.facebook;

/** Stand-in for the Facebook SDK 3.x error of an operation that the user cancelled (see Session). */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
