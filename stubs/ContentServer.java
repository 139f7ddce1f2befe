/*
 * Stand-in for the app's content host, which is not here: a small static HTTPS server on
 * 127.0.0.1:443 over folders of files (default stubs/content). A request is answered from the
 * first folder that holds the path, else 404. The host name is pointed at this machine by
 * stubs/hosts, and its self-signed certificate (stubs/content-host.p12) is trusted through
 * stubs/truststore.p12. Run from the project's root as its own process: java stubs/ContentServer.java
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/content-host.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        String[] roots = args.length > 0 ? args : new String[] {"stubs/content"};
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            byte[] body = null;
            for (String root : roots) {
                Path file = Paths.get(root, exchange.getRequestURI().getPath());
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    break;
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("content host stand-in on https://127.0.0.1:443, serving " + String.join(", ", roots));
    }
}
