/*
 * An SSLSocketFactory that delegates to the factory of a default TLS context. On every socket it
 * creates, it narrows the enabled protocols to TLS 1.2. Each createSocket overload forwards its
 * arguments unchanged to the delegate and passes the new socket through enableTls12, while
 * cipher-suite queries go straight to the delegate. The constructor is the only place delegate is
 * set, so the object is unusable if construction throws.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that restricts the enabled protocols of created SSL sockets
 * to TLS 1.2.
 *
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public Tls12SocketFactory() throws SSLException {
        SSLContext context;
        try {
            // Passing null to init selects the default key managers, trust managers and random
            // source.
            context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Both lookup errors become an SSLException that keeps only the original message.
            throw new SSLException(e.getMessage());
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        return enableTls12(delegate
                .createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port,
                localAddress, localPort));
    }

    private Socket enableTls12(Socket socket) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (socket instanceof SSLSocket) {
            ArrayList<String> protocols = new ArrayList<String>(
                    Arrays.asList(((SSLSocket) socket).getSupportedProtocols()));
            // retainAll keeps "TLSv1.2" only if the socket lists it as supported. Otherwise the
            // list ends up empty and an empty array is set as the enabled protocols.
            protocols.retainAll(Collections.singletonList("TLSv1.2"));
            ((SSLSocket) socket)
                    .setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }
}
