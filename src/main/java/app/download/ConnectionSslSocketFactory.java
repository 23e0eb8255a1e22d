/*
 * Forwards every SSLSocketFactory call to the platform's default HTTPS socket factory, so sockets
 * made through it get the same cipher suites, certificate checks and handshake as any default
 * HttpsURLConnection. The factory is read once, when an instance is built, and each method passes
 * its arguments through unchanged and returns the result as it is.
 */
package app.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory HttpRequestTask gives its connection: the platform's default one.
 */
public final class ConnectionSslSocketFactory extends SSLSocketFactory {
    /**
     * Read once per instance, so a default factory set later through
     * HttpsURLConnection.setDefaultSSLSocketFactory does not reach sockets made by this one.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public ConnectionSslSocketFactory(HttpsURLConnection connection) {
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Puts TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the one under it.
        return base.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }
}
