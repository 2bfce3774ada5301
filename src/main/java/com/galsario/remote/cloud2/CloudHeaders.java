/*
 * Keeps standard HTTP header names as shared string constants, so every request can use the same
 * spelling for each header.
 */
package com.galsario.remote.cloud2;

public class CloudHeaders {
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
}
