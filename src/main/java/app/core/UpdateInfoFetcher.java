/*
 * Fetches update metadata as JSON for a Callable caller. With useApi set it reads the latest
 * release record, looks for an about.json asset, fetches it if present and merges both; if that
 * fails or useApi is false, it fetches about.json from the release download address directly. The
 * result gets a default authorisedUserAgent when missing, goes to HttpClient.applyAboutInfo and is
 * returned; any failure yields an empty JSONObject.
 */
package app.core;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.UpdateUtils;

public final class UpdateInfoFetcher implements Callable<JSONObject> {
    public final boolean useApi;

    public UpdateInfoFetcher(boolean useApi) {
        this.useApi = useApi;
    }

    @Override
    public JSONObject call() {
        try {
            JSONObject info = null;
            boolean fromApi = false;
            if (useApi) {
                try {
                    JSONObject release = HttpClient.fetchJson("https://api.github.com/repos/example-user/StudentCC/releases/latest");
                    JSONArray assets = release.optJSONArray("assets");
                    String aboutUrl = "";
                    if (assets != null) {
                        for (int i = 0; i < assets.length(); i++) {
                            JSONObject asset = assets.optJSONObject(i);
                            if (asset != null && "about.json".equals(asset.optString("name"))) {
                                aboutUrl = asset.optString("browser_download_url");
                                // A matching asset is kept only if its URL ends in .json;
                                // otherwise the URL is reset and later assets are searched.
                                if (UpdateUtils.hasExtension(aboutUrl, ".json")) break;
                                aboutUrl = "";
                            }
                        }
                    }

                    JSONObject about = null;
                    if (!aboutUrl.isEmpty()) {
                        // A missing or failed about.json still lets the release record be merged
                        // with a null second argument.
                        try {
                            about = HttpClient.fetchJson(aboutUrl);
                        } catch (Exception ignored) {
                        }
                    }
                    info = UpdateUtils.mergeReleaseInfo(release, about);
                    fromApi = true;
                } catch (Exception ignored) {
                }
            }

            // Fall back to the about.json attached to the latest release
            if (!fromApi) {
                info = HttpClient.fetchJson("https://github.com/example-user/StudentCC/releases/latest/download/about.json");
            }
            if (!info.has("authorisedUserAgent")) {
                info.put("authorisedUserAgent",
                        "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
            }
            HttpClient.applyAboutInfo(info);
            return info;
        } catch (Exception error) {
            return new JSONObject();
        }
    }
}
