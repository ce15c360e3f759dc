package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the hostel data document that the app's releases publish (HostelDataHelper reads it
 * from the setting "hostel_data_url"): serves the static copy stubs/portal/hostel_data.json (mess menus
 * by gender prefix and mess type, laundry dates by block) at /hostel_data.json, with an ETag so a
 * repeated fetch gets 304 Not Modified. Point the setting at http://localhost:PORT/hostel_data.json.
 */
public final class HostelDocument {
    public static final Path FILE = Paths.get("stubs", "portal", "hostel_data.json");

    private HostelDocument() {
    }

    public static void register(HttpServer server) {
        server.createContext("/hostel_data.json", exchange -> {
            byte[] body = Files.readAllBytes(FILE);
            String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
