/*
 * Runs FulongApi requests over HttpsURLConnection on the shared thread pool. submit wraps each
 * request in a ConnectionRunnable, which loops over one HttpUrlConnectionTask until it stops
 * asking for a retry, then notifies the request's listener. Each attempt opens a connection,
 * writes any body, and reads the response or error stream. parseResponse decides the outcome; if
 * an exception is thrown instead, it is mapped to a status code for handleStatus.
 */
package com.galsario.remote.cloud2.executor;

import android.content.Context;

import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.utils.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.InputStreamEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudRequestExecutor implements IFulongExecutor {
    private final Context context;
    private final ExecutorService executor;
    private final static Logger LOG = LoggerFactory.getLogger("ST-Cloud");

    public CloudRequestExecutor(Context context) {
    	// Every instance takes the same pool from SharedExecutors, so requests from separate
    	// executors share its threads.
    	executor = SharedExecutors.getExecutor();
    	this.context = context;
	}    

	@Override
	public Future<?> submit(FulongApi request) {		
		return executor.submit(new ConnectionRunnable(context, request));
	}
	
    /**
     * There is one runnable per request, and the task it holds is built once and reused for every
     * retry.
     */
    private static class ConnectionRunnable implements Runnable {
    	private final FulongApi request;
		private final HttpUrlConnectionTask task;
    	
    	public ConnectionRunnable(Context context, FulongApi request) {
    		this.request = request;
    		task = new HttpUrlConnectionTask(context, request);
		}
    	
		@Override
		public void run() {
			request.resetRetries();
			
			while (true) {	
				// Cancellation is checked before every attempt, including after a retry pause. A
				// cancelled request reports failure and still reaches notifyListener.
				if (request.isCancelled()) {
					request.reportFailure();
					break;
				}
				
				boolean retry;
				try {
					retry = task.execute();
				} catch (Throwable fail) {
					fail.printStackTrace();
					throw new AssertionError(fail);
				}
				if (!retry) {
					break;
				}
				try {
					// The loop pauses for the request's timeout between attempts. An interrupt
					// restores the flag, reports failure and stops retrying.
					Thread.sleep(request.getTimeoutMillis());
				} catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
					request.reportFailure();
					break;
				} catch (Exception ignore) {
				}
			}
			// Every path reaches this line except the AssertionError above.
			request.notifyListener();
		}
    	
    }
    
 //--- Internal ---
    public static class HttpUrlConnectionTask {
    	private final FulongApi request;
    			    	
    	public HttpUrlConnectionTask(Context context, FulongApi request) {
    		this.request = request;
    	}
    	
    	/**
    	 * Headers and method are set before any body is written, because HttpURLConnection refuses
    	 * new request properties once the output stream is open. A malformed URI becomes an
    	 * AssertionError, which execute catches like any other failure.
    	 */
    	private HttpsURLConnection openConnection() throws IOException {
			URL url;
			try {
				url = request.buildUri().toURL();
			} catch (MalformedURLException e) {
				throw new AssertionError(e);
			}
			HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
			applyRequestHeaders(conn);

			HttpMethod httpMethod = request.getMethod();
			conn.setRequestMethod(httpMethod.toString());
			
			switch (httpMethod) {
			case GET:
			case DELETE:
				break;
			case POST:
				conn.setDoOutput(true);
				HttpEntity formEntity = request.buildFormEntity();
				// The body length is declared up front, so the entity is streamed without
				// chunking. GET and DELETE send no body.
				conn.setFixedLengthStreamingMode((int) formEntity.getContentLength());
				formEntity.writeTo(conn.getOutputStream());
				break;
			case PUT:
				conn.setDoOutput(true);
				HttpEntity stringEntity = request.buildStringEntity();
				conn.setFixedLengthStreamingMode((int) stringEntity.getContentLength());
				stringEntity.writeTo(conn.getOutputStream());
				break;
			default:
				throw new IllegalArgumentException("invalid http method " + httpMethod);
			};
			return conn;
		}    	
    	
    	private void applyRequestHeaders(HttpsURLConnection httpConn) {		
			httpConn.setRequestProperty("User-Agent", request.getUserAgent());				
			if (request.isRequiresLogin()) {
				httpConn.setRequestProperty("Authorization", "Basic " + request.getAccessToken());
			}
			httpConn.setRequestProperty("Accept-Language", Common.getLanguageTag());
			
			httpConn.setConnectTimeout(CONNECT_TIMEOUT_MS); //Connection timeout
			httpConn.setReadTimeout(SOCKET_TIMEOUT_MS); //Socket read timeout		
		}
    	
		/**
		 * Both timeouts are 15 s here, while AccessHttpRequestTask uses a 180 s read timeout.
		 */
		private static final int CONNECT_TIMEOUT_MS = 15000;
		private static final int SOCKET_TIMEOUT_MS = 15000;		
		
		/**
		 * getInputStream throws IOException for error statuses, so the error stream is read
		 * instead. If that is null too, parseResponse gets a null stream along with the status
		 * code. Length -1 marks the body as being of unknown size.
		 */
		private boolean readResponse(HttpsURLConnection httpConn) throws Throwable {		
			final int responseCode = httpConn.getResponseCode();	
			InputStream contentStream;
			try {
				contentStream = httpConn.getInputStream();
			} catch (IOException ex) {				
				contentStream = httpConn.getErrorStream();
			}
			
			InputStreamEntity inputEntity = null;
			if (contentStream != null)
			{
				inputEntity = new InputStreamEntity(contentStream, -1);
				inputEntity.setContentType(httpConn.getHeaderField("Content-Type"));
			}
			
			return request.parseResponse(inputEntity == null ? null : inputEntity.getContent(), responseCode);
		}
		
		/**
		 * The whole cause chain is walked, and each later match overwrites the earlier one, so the
		 * deepest recognised cause wins. For example, an SSLHandshakeException caused by a
		 * CertificateExpiredException gives -99, then -100. No failure gives 200; a failure with
		 * no recognised cause gives 0.
		 */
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
		 * Connect with server. 
		 * @return true if we should retry
		 */
		public boolean execute() {
			// fail is set only when opening or reading threw. A successful read returns
			// parseResponse's verdict directly; otherwise handleStatus decides whether to retry.
			HttpsURLConnection conn=null;
			Throwable fail = null;
			try {
				conn = openConnection();				
			} catch (Throwable e) {
				fail = e;
			}
			if (conn != null) {				
				try {
					return readResponse(conn);
				} catch (Throwable e) {
					fail = e;
					e.printStackTrace();
				}
			}
			final int status = resolveStatusCode(fail);
			return request.handleStatus(status);            
        }
	
    }
}
