/*
 * Hands out one shared Apache HttpClient, either a basic client or an SSL client. For an STE
 * product, the verified state in FulongContext decides which kind is kept; every other product
 * gets the basic client. The shared instance is replaced only when its kind must change. Each call
 * also loads stored proxy credentials onto the shared client when a default proxy host is set and
 * Common.isFeatureLOn() is true. The two client kinds build the same connection manager and
 * timeouts and differ only in their HTTPS socket factory.
 */
package com.galsario.remote.cloud2;

import android.content.Context;
import android.net.Proxy;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.text.TextUtils;

import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientFactory {
	
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud");
	/**
	 * The kind is told apart with instanceof SslHttpClient; since SslHttpClient extends
	 * BaseHttpClient, a check for BaseHttpClient would match both kinds.
	 */
	private static HttpClient instance = null;
	
	/**
	 * Synchronized on the class, so swapping the shared client and setting its credentials happen
	 * as one step for each caller.
	 */
	public synchronized static HttpClient getInstance(Context context) {
        if (ProductPolicy.PolicyResolver.isSteProduct()) {

            final FulongContext fc = FulongContext.getInstance(context);
            // a verified account re-uses the SSL client, otherwise the basic client is used
            if (fc.isVerified()) {
                // Once the account becomes verified while a basic client is shared, the next call
                // replaces it with a new SslHttpClient.
                if (instance == null || (instance instanceof SslHttpClient) == false) {
                    instance = new SslHttpClient(context);
                }
            } else {
                // The reverse case: an SSL client left over from a verified state is replaced with
                // a basic one after verification is cleared.
                if (instance == null || (instance instanceof SslHttpClient) == true) {
                    instance = new BaseHttpClient(context);
                }
            }

        } else { // other products always use the basic client

            if (instance == null || (instance instanceof SslHttpClient) == true) {
                instance = new BaseHttpClient(context);
            }

        }

        // Refresh the proxy credentials on the shared client
        if (!TextUtils.isEmpty(Proxy.getDefaultHost()) && Common.isFeatureLOn()) {

            final AppPreferences pref = new AppPreferences(context);
            final String proxyName = pref.getProxyName();
            final String proxyPwd_s = pref.getProxyPwd();

            String proxyPwd = null;
            // The stored password is encrypted; when it is empty, the password stays null.
            if (!TextUtils.isEmpty(proxyPwd_s)) {
                try {
                    // If decryption throws, the error is logged and the credentials are still set,
                    // with a null password. AuthScope.ANY applies them to any host and realm.
                    proxyPwd = SecureStringCipher.getInstance(context).decrypt(proxyPwd_s);
                } catch (Exception e) {
                    LOG.error("HttpClientFactory::getSingleIntance", e);
                }
            }
            ((AbstractHttpClient) instance).getCredentialsProvider().setCredentials(
                                                             AuthScope.ANY,
                                                             new UsernamePasswordCredentials(proxyName, proxyPwd) );
        }
		
		return instance;
	}

	/**
	 * Always builds a new SSL client. It is not the shared instance and gets no proxy credentials.
	 */
	public synchronized static HttpClient createSslClient(Context context) {
		return new SslHttpClient(context);
	}

	/**
	 * Reads the whole stream line by line and adds "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". On an IOException the text read so far is returned.
	 */
	public static String readStream(InputStream is)
			throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		    LOG.error(e.toString());
		}
		return sb.toString();
	}

	private static class BaseHttpClient extends DefaultHttpClient {
		/**
		 * Connect timeout is 60 s and read timeout 300 s, both in milliseconds.
		 */
		protected static final int CONNECT_TIMEOUT_MS=60000;
		protected static final int SOCKET_TIMEOUT_MS=300000;
		protected Context context;

		public BaseHttpClient(Context context) {
			this.context = context;
		}

		/**
		 * Overrides the DefaultHttpClient hook that builds the connection manager. http uses plain
		 * sockets on port 80, and https uses createSocketFactory on port 443, so subclasses only
		 * need to change the TLS socket factory.
		 */
		protected ClientConnectionManager createClientConnectionManager() {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry
					.register(new Scheme("https", createSocketFactory(), 443));

			HttpParams params = getParams();
			HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params,"UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
			// A thread-safe manager lets the one shared client serve requests from several
			// threads.
			return new ThreadSafeClientConnManager(params, schemeRegistry);
		}

		protected SocketFactory createSocketFactory() {
			SSLSocketFactory factory;
			try {
				// Builds an SSLSessionCache for the context through reflection. Any failure,
				// including a missing class, falls back to the library's default SSL factory
				// without session caching.
				factory = SSLCertificateSocketFactory.getHttpSocketFactory(CONNECT_TIMEOUT_MS,
						(SSLSessionCache) Class.forName("android.net.SSLSessionCache")
								.getConstructor(Context.class).newInstance(context));
			} catch (Exception e) {
				LOG.warn("Unable to use android.net.SSLCertificateSocketFactory to get a SSL session caching socket factory, falling back to a non-caching socket factory");
				factory = SSLSocketFactory.getSocketFactory();
			}
			return factory;
		}
	}

	private static class SslHttpClient extends BaseHttpClient {

		public SslHttpClient(Context context) {
			super(context);
		}

		@Override
		protected SocketFactory createSocketFactory() {
			SSLSocketFactory factory;

			try {
				KeyStore trustStore = KeyStore
						.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);

				factory = new CachingSocketFactory(
						SSLCertificateSocketFactory.getDefault(15000, null));
			} catch (Exception e) {
				LOG.warn("Unable to use android.net.SSLCertificateSocketFactory to get a SSL session caching socket factory, falling back to a non-caching socket factory");
				factory = SSLSocketFactory.getSocketFactory();
			}
			return factory;
		}

		/**
		 * Adapts a javax SSL socket factory to the Apache SSLSocketFactory type that the scheme
		 * registry needs, and hands socket creation to the wrapped factory.
		 */
		class CachingSocketFactory extends SSLSocketFactory {
			private javax.net.ssl.SSLSocketFactory delegate;

			public CachingSocketFactory(javax.net.ssl.SSLSocketFactory factory)
					throws KeyManagementException, KeyStoreException,
					NoSuchAlgorithmException, UnrecoverableKeyException {
				// The cast picks the constructor overload that takes a truststore, here with none;
				// the wrapped factory performs the actual TLS work.
				super((KeyStore)null);
				this.delegate = factory;
				this.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			}

			@Override
			public Socket createSocket(Socket socket, String host, int port,
					boolean autoClose) throws IOException {
				// Adds TLS on top of an already connected socket, then checks the host name with
				// the verifier set in the constructor, which throws on a mismatch.
				Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);
				if (sslSocket instanceof SSLSocket) {
					getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
				}
				return sslSocket;
			}

			@Override
			public Socket createSocket() throws IOException {
				return delegate.createSocket();
			}
		}
	}
}
