package com.galsario.remote.cloud2.api;

/**
 * The HTTP methods an ApiRequest is sent with; each name is the method's name on the wire.
 */
public enum HttpMethod {
	GET, POST, PUT, DELETE
}
