// Stand-in part of the book server (a server that can't be had here): its https side. The JVM's https proxy settings point at a CONNECT tunnel here that ends in a TLS server with the stand-in's own certificate (bookstore.p12, for bookstore.example), which the JVM is made to trust; the requests then reach the book server's handler as the http ones do.
package bookserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class TlsTunnel {

    private static final char[] PASS = "bookserver".toCharArray();

    private static boolean trusted;

    private final HttpsServer https;

    private final ServerSocket proxy;

    TlsTunnel(HttpHandler handler) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = TlsTunnel.class.getResourceAsStream("bookstore.p12")) {
                keys.load(in, PASS);
            }
            trust(keys.getCertificate("bookstore"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", handler);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Once per JVM: the JDK's trusted certificates and the stand-in's become the JVM's trust store. */
    private static synchronized void trust(Certificate own) throws IOException, GeneralSecurityException {
        if (trusted) {
            return;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            store.load(in, null);
        }
        store.setCertificateEntry("bookstore.example", own);
        File file = File.createTempFile("bookserver-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASS);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        trusted = true;
    }

    void start() {
        https.start();
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!proxy.isClosed()) {
                    try {
                        final Socket client = proxy.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                connect(client);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    int getPort() {
        return proxy.getLocalPort();
    }

    void stop() {
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    /** Answers the client's CONNECT (whatever host it names) and joins it to the TLS server. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            pipe(in, server);
            pipe(server.getInputStream(), client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies from one side to the other until it ends, then closes the other side. */
    private static void pipe(final InputStream from, final Socket to) {
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                int n;
                try {
                    OutputStream out = to.getOutputStream();
                    while ((n = from.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                }
                try {
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "bookserver-tls");
        thread.setDaemon(true);
        thread.start();
    }
}
