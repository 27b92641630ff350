package com.facebook;

/** Stand-in for the Facebook SDK 3.x session states (see Session). */
public enum SessionState {
    OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
