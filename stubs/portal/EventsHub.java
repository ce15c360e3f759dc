/*
 * Stand-in for the campus events hub (https://eventhubcc.vit.ac.in/EventHub/, the setting
 * events_hub_base_url), which can't be reached here. It holds the clubs and events of
 * stubs/portal/events_hub.properties and answers the hub page (GET /EventHub/: the club picker and
 * every event's card) and a club's events (POST /EventHub/getByClubId with the form field id: that
 * club's cards), in the card shape EventsFragment.parseEvents reads. An event's date is given in days
 * from today, so the data stays current. Served by the portal stand-in's program (PortalServer).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Properties;

public final class EventsHub {
    public static final Path FILE = Paths.get("stubs", "portal", "events_hub.properties");

    final Properties data = new Properties();

    public static void register(HttpServer server) throws IOException {
        EventsHub hub = new EventsHub();
        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            hub.data.load(reader);
        }
        server.createContext("/EventHub/", hub::page);
        server.createContext("/EventHub/getByClubId", hub::clubEvents);
    }

    void page(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/EventHub/")) {
            PortalServer.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><select id=\"id\" name=\"id\"><option value=\"0\">Select</option>");
        for (int n = 1; data.getProperty("club." + n) != null; n++) {
            String[] club = PortalServer.fields(data.getProperty("club." + n));
            html.append("<option value=\"").append(PortalServer.escape(club[0])).append("\">")
                    .append(PortalServer.escape(club[1])).append("</option>");
        }
        html.append("</select>");
        PortalServer.send(exchange, 200, "text/html", cards(html, null).append("</body></html>").toString());
    }

    void clubEvents(HttpExchange exchange) throws IOException {
        String club = PortalServer.form(PortalServer.body(exchange)).get("id");
        PortalServer.send(exchange, 200, "text/html", cards(new StringBuilder("<html><body>"), club == null ? "" : club)
                .append("</body></html>").toString());
    }

    /** The cards of every event, or of one club's; an event's eid is its number in the data file. */
    StringBuilder cards(StringBuilder html, String club) {
        html.append("<section id=\"events\"><div class=\"row\">");
        for (int n = 1; data.getProperty("event." + n) != null; n++) {
            // title | club id | kind | audience | days from today | venue | fee
            String[] e = PortalServer.fields(data.getProperty("event." + n));
            if (club != null && !club.equals(e[1])) continue;
            String audience = e[3].equals("VITian") ? "fa-user-check" : e[3].equals("Non-VITian") ? "fa-user-large" : "fa-people-carry-box";
            html.append("<div class=\"col-lg-4\"><div class=\"card\"><div class=\"card-body\">")
                    .append("<h3 class=\"card-title\"><span>").append(PortalServer.escape(e[0])).append("</span></h3>")
                    .append("<p><i class=\"fa-solid ").append(audience).append("\"></i> ").append(PortalServer.escape(e[3])).append("</p>")
                    .append("<div>(").append(PortalServer.escape(e[2])).append(")</div>")
                    .append("<p><i class=\"fa-solid fa-calendar-days\"></i> ").append(LocalDate.now().plusDays(Long.parseLong(e[4]))).append("</p>")
                    .append("<p><i class=\"fa-solid fa-map-location-dot\"></i> ").append(PortalServer.escape(e[5])).append("</p>")
                    .append("<p><i class=\"fa-solid fa-indian-rupee-sign\"></i> ").append(PortalServer.escape(e[6])).append("</p>")
                    .append("<form action=\"eventPreview\"><button name=\"eid\" value=\"").append(n).append("\">View</button></form>")
                    .append("</div></div></div>");
        }
        return html.append("</div></section>");
    }
}
