// Stand-in for the app's download server (downloads.example): serves the files of a folder (stubs/downloads) over HTTP.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * GET /data/messages.txt answers the file folder/data/messages.txt, anything else 404.
 * Command line: java stubs/server/DownloadServer.java [port, default 8080] [folder, default stubs/downloads]
 */
public class DownloadServer {

    /** Starts serving on the loopback address; port 0 picks a free port (see getAddress()). */
    public static HttpServer start(int port, String folder) throws IOException {
        Path root = Paths.get(folder).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/downloads");
        System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
