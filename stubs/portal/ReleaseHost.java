/*
 * Stand-in for the host of the app's releases (GitHub: the releases API and the release downloads
 * of example-owner/StudentCC; the setting release_base_url), which can't be reached here.
 * GET /repos/example-owner/StudentCC/releases/latest answers the release of
 * stubs/portal/release.properties: its tag, notes and two assets, about.json and StudentCC.apk, each
 * with its download link on this host and its sha256 digest. The assets are served at
 * /example-owner/StudentCC/releases/download/TAG/NAME and .../releases/latest/download/NAME;
 * about.json carries the version, the notes and the APK's link and sha256, the APK is the file the
 * data file names. The data file is read on each request; the system property release.data names
 * another. Served by the portal stand-in's program (PortalServer).
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class ReleaseHost {
    static final String RELEASES = "/example-owner/StudentCC/releases/";

    private ReleaseHost() {
    }

    public static void register(HttpServer server) {
        server.createContext("/repos" + RELEASES + "latest", exchange -> {
            Properties data = data();
            String origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
            List<Object> assets = new ArrayList<>();
            for (Map.Entry<String, byte[]> asset : assets(data, origin).entrySet()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("name", asset.getKey());
                entry.put("browser_download_url", origin + RELEASES + "download/" + data.getProperty("tag") + "/" + asset.getKey());
                entry.put("digest", "sha256:" + sha256(asset.getValue()));
                assets.add(entry);
            }
            Map<String, Object> release = new LinkedHashMap<>();
            release.put("tag_name", data.getProperty("tag"));
            release.put("body", data.getProperty("notes"));
            release.put("assets", assets);
            StringBuilder json = new StringBuilder();
            PortalServer.write(json, release);
            PortalServer.send(exchange, 200, "application/json", json.toString());
        });
        server.createContext(RELEASES, exchange -> {
            Properties data = data();
            String path = exchange.getRequestURI().getPath().substring(RELEASES.length());
            String prefix = path.startsWith("latest/download/") ? "latest/download/" : "download/" + data.getProperty("tag") + "/";
            byte[] asset = path.startsWith(prefix)
                    ? assets(data, "http://" + exchange.getRequestHeaders().getFirst("Host")).get(path.substring(prefix.length())) : null;
            if (asset == null) PortalServer.send(exchange, 404, "text/plain", "Not Found");
            else PortalServer.send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json", asset);
        });
    }

    static Properties data() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("release.data", "stubs/portal/release.properties")),
                StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    /** The release's assets by name: about.json, made from the data file, and the APK file it names. */
    static Map<String, byte[]> assets(Properties data, String origin) throws IOException {
        byte[] apk = Files.readAllBytes(Paths.get(data.getProperty("apk")));
        Map<String, Object> about = new LinkedHashMap<>();
        about.put("tagName", data.getProperty("tag"));
        about.put("versionName", data.getProperty("versionName"));
        about.put("versionCode", Integer.valueOf(data.getProperty("versionCode")));
        about.put("minimumSupportedVersionCode", Integer.valueOf(data.getProperty("minimumSupportedVersionCode", "0")));
        about.put("releaseNotes", data.getProperty("notes"));
        about.put("downloadUrl", origin + RELEASES + "download/" + data.getProperty("tag") + "/StudentCC.apk");
        about.put("sha256", sha256(apk));
        StringBuilder json = new StringBuilder();
        PortalServer.write(json, about);
        Map<String, byte[]> assets = new LinkedHashMap<>();
        assets.put("about.json", json.toString().getBytes(StandardCharsets.UTF_8));
        assets.put("StudentCC.apk", apk);
        return assets;
    }

    static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
