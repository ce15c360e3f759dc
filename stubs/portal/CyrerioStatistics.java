/*
 * Stand-in for CyreRio's class statistics (CyrerioClient's origin https://stats-api.example/, the
 * setting cyrerio_base_url), which can't be reached here. GET /api/attendance/marks?classId=ID
 * answers the mean, variance, standard deviation and count of the internal marks (out of 60) that
 * stubs/portal/class_marks.properties holds for that class; a class it holds none for gets a zero
 * count. Served by the portal stand-in's program (PortalServer).
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class CyrerioStatistics {
    public static final Path FILE = Paths.get("stubs", "portal", "class_marks.properties");

    private CyrerioStatistics() {
    }

    public static void register(HttpServer server) throws IOException {
        Properties marks = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            marks.load(reader);
        }
        server.createContext("/api/attendance/marks", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String classId = PortalServer.form(query == null ? "" : query).get("classId");
            int count = 0;
            double sum = 0, squares = 0;
            for (String mark : marks.getProperty(classId == null ? "" : classId, "").split(",")) {
                if (mark.trim().isEmpty()) continue;
                double value = Double.parseDouble(mark.trim());
                count++;
                sum += value;
                squares += value * value;
            }
            double mean = count == 0 ? 0 : sum / count;
            // Population variance, as the marks held are the whole class's shared ones.
            double variance = count == 0 ? 0 : Math.max(0, squares / count - mean * mean);
            PortalServer.send(exchange, 200, "application/json", "{\"mean\":" + mean + ",\"variance\":" + variance
                    + ",\"sd\":" + Math.sqrt(variance) + ",\"count\":" + count + "}");
        });
    }
}
