package com.facebook;

/** Stand-in for the Facebook SDK 3.x request methods (see Session). */
public enum HttpMethod {
    GET, POST
}
