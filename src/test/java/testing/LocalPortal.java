/*
 * Serves canned pages from a local MockWebServer and builds clients whose requests, whatever their
 * https host, are rewritten to reach that server.
 */
package testing;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local MockWebServer answering the portal's pages by path, and a client that sends the app's
 * portal requests (fixed https URLs) to it instead.
 */
public final class LocalPortal {
    public final MockWebServer server = new MockWebServer();
    /**
     * Keyed by encoded path; tests fill it, and the dispatcher reads it on each request.
     */
    public final Map<String, String> pages = new ConcurrentHashMap<>();

    public LocalPortal() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the path is looked up, so query strings are ignored, and an unknown path
                // gets 404.
                String page = pages.get(request.getRequestUrl().encodedPath());
                return page == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(page);
            }
        });
        server.start();
    }

    public OkHttpClient client() {
        // NO_PROXY keeps a system proxy out of the way, and the interceptor keeps the path and
        // query but swaps scheme, host and port, since the server speaks plain http.
        return new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
    }

    public void close() throws IOException {
        server.shutdown();
    }
}
