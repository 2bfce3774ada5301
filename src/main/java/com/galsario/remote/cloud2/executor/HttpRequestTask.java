/*
 * Sends one ApiRequest with the Apache HttpClient from HttpClientFactory. createRequest builds a
 * GET, DELETE, POST or PUT and calls the overridable applyHeaders hook. execute runs it and hands
 * the body stream and status code to parseResponse. If an exception occurs instead, it is mapped
 * to a status code for handleStatus. The boolean result tells the caller whether to retry, and
 * debug and trace logging add request, timing and body details.
 */
package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.HttpClientFactory;
import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestTask {
	protected final static Logger LOG = LoggerFactory.getLogger("ST-Cloud");
	protected DefaultHttpClient httpClient;
	protected final ApiRequest apiCall;
	
	public HttpRequestTask(Context context, ApiRequest apiCall) {
		// The factory's client is cast to DefaultHttpClient.
		httpClient = (DefaultHttpClient) HttpClientFactory.getInstance(context);
		this.apiCall = apiCall;
	}
    
	private HttpUriRequest createRequest() {
		// Headers are applied before the body entity is set for POST and PUT. Any other method
		// throws, which execute catches while httpRequest is still null.
		HttpMethod httpMethod = apiCall.getMethod();
		HttpUriRequest httpRequest;
		switch (httpMethod) {
		case GET:
			httpRequest = new HttpGet(apiCall.buildUri());
			applyHeaders(httpRequest);
			break;
		case DELETE:
			httpRequest = new HttpDelete(apiCall.buildUri());
			applyHeaders(httpRequest);
			break;
		case POST:
			HttpPost post = new HttpPost(apiCall.buildUri());
			httpRequest = post;
			applyHeaders(httpRequest);
			HttpEntity formEntity = apiCall.buildFormEntity();
			post.setEntity(formEntity);
			break;
		case PUT:
			HttpPut put = new HttpPut(apiCall.buildUri());
			httpRequest = put;
			applyHeaders(httpRequest);
			HttpEntity stringEntity = apiCall.buildStringEntity();
			put.setEntity(stringEntity);
			break;
		default:
			throw new IllegalArgumentException("Invalid HTTP method: " + httpMethod);
		};		
		return httpRequest;
	}
	
	protected void applyHeaders(HttpUriRequest httpRequest) {
		// Subclasses override this whole method, so the 15 s connect and read timeouts,
		// TCP_NODELAY and the cookie policy must be set again in each override.
		httpRequest.setHeader("Accept", "application/xml");

		httpRequest.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000); //Socket read timeout
		httpRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000); //Connection timeout
		httpRequest.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
        httpRequest.getParams().setParameter(ClientPNames.COOKIE_POLICY,CookiePolicy.BROWSER_COMPATIBILITY);
	}
	
	protected int resolveStatusCode(Throwable cause) {
		/* By default we use response status of 200 to indicate no connection errors.
		 * That value may be different for certain use cases so we do additional checks
		 * just in case (e.g. 408: Request Timeout, -99: SSL Error, -98: SSLX.509 Cert NotYetValid).
		 */
		int status = (cause == null ? 200 : 0);
		while (cause != null) {
			if (cause instanceof SocketTimeoutException
					|| cause instanceof ConnectTimeoutException
					|| cause instanceof HttpHostConnectException
					|| cause instanceof UnknownHostException) {
				status = 408;
			}
			if (cause instanceof SSLPeerUnverifiedException
					|| cause instanceof SSLHandshakeException
					|| cause instanceof CertPathValidatorException
					|| cause instanceof CertificateParsingException) {
				status = -99;
			}
			if (cause instanceof CertificateNotYetValidException) {
				status = -98;
			}
			if (cause instanceof CertificateExpiredException) {
				status = -100;
			}
			cause = cause.getCause();
		}
		return status;
	}
	
	/**
	 * The method returns true when the caller should retry. parseResponse decides this for a
	 * received response, and handleStatus decides it for a failure.
	 */
	public boolean execute() {		
		final long startMs = System.currentTimeMillis();
		HttpUriRequest httpRequest = null;
		HttpResponse httpResponse = null;
		Throwable fail = null;
		try {
          httpRequest = createRequest();
          if (LOG.isDebugEnabled()) {
        	  logRequest(httpRequest);
          }		
          // Any HTTP status counts as a response here; only thrown exceptions take the failure
          // path.
          httpResponse = httpClient.execute(httpRequest);
        } catch (Throwable e) {
        	e.printStackTrace();
        	fail = e;
        }		
		boolean ret;
		if (httpResponse != null) {
			final int httpResponseCode = httpResponse.getStatusLine().getStatusCode();
			InputStream contentStream = null;
			try {
				// If the entity or its stream cannot be had, the exception is printed and
				// parseResponse gets a null stream with the real status code.
				contentStream = httpResponse.getEntity().getContent();
				if (LOG.isDebugEnabled()) {
					// With debug on, the body is read fully for the trace log and replaced by a
					// byte stream, since the original stream can be read only once. getBytes uses
					// the platform default charset.
					final String contentData=HttpClientFactory.readStream(contentStream);
					logContent(httpRequest, contentData);
					contentStream = new ByteArrayInputStream(contentData.getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LOG.isDebugEnabled()) {
				logResponse(httpRequest, httpResponse, startMs);
			}
			ret = apiCall.parseResponse(contentStream, httpResponseCode);
		} else {
			final int status = resolveStatusCode(fail);
			// httpRequest is null when createRequest itself threw, so there is nothing to log
			// against.
			if (httpRequest != null) {
				logFailure(httpRequest, fail);
			}
			ret = apiCall.handleStatus(status);
		}
		return ret;
	}
	
	private void logRequest(HttpUriRequest httpRequest) {
		LOG.debug(httpRequest + ": (" + apiCall.getResource() + ":" + apiCall.getApiName() + ")");
	}
	
	private void logResponse(HttpUriRequest httpRequest, HttpResponse httpResponse, long startMs) {
        // cost spans from before createRequest to after the body was buffered, so it includes the
        // download time.
        LOG.debug(httpRequest.toString() + ": (" + apiCall.getResource() + ":" + apiCall.getApiName() + ")" +
        		" - [" + httpResponse.getStatusLine().getStatusCode() + "] cost: "
        		+ (System.currentTimeMillis() - startMs) + "ms");	
	}
	
	private void logContent(HttpUriRequest httpRequest, String content) {
		LOG.trace(httpRequest.toString() + ": content=<" + content + ">");	
	}
	
	private void logFailure(HttpUriRequest httpRequest, Throwable fail) {
		LOG.trace(httpRequest.toString()
        		+ ": Failure", fail);		
	}
}
