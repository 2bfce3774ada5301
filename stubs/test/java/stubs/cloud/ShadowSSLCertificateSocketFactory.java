/*
 * Stand-in for the platform's TLS layer under Robolectric: android.net.SSLCertificateSocketFactory
 * casts its layered sockets to the device's own Conscrypt class, which the JVM's sockets are not.
 * This shadow makes the sockets with the factory's own delegate (its trust managers, the JVM's
 * trust store by default) and, for a verifying factory's layered socket, has the handshake check
 * the host name against the certificate as the platform does. Registered in
 * src/test/resources/robolectric.properties.
 */
package stubs.cloud;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
    @RealObject
    private SSLCertificateSocketFactory real;

    @Implementation
    protected Socket createSocket(Socket k, String host, int port, boolean close) throws IOException {
        SSLSocketFactory delegate = ReflectionHelpers.callInstanceMethod(real, "getDelegate");
        SSLSocket s = (SSLSocket) delegate.createSocket(k, host, port, close);
        if (ReflectionHelpers.<Boolean>getField(real, "mSecure")) {
            SSLParameters p = s.getSSLParameters();
            p.setEndpointIdentificationAlgorithm("HTTPS");
            s.setSSLParameters(p);
        }
        return s;
    }

    /** An unconnected socket; the caller (the HTTP client's layer) checks the host once it is connected. */
    @Implementation
    protected Socket createSocket() throws IOException {
        return ReflectionHelpers.<SSLSocketFactory>callInstanceMethod(real, "getDelegate").createSocket();
    }
}
