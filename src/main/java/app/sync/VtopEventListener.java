/*
 * Receives OkHttp's lifecycle callbacks for each call, to time the call and its connection
 * attempts and to report failures to Logcat under "VTOPNetDiagnostics". listenerFactory creates
 * one listener per call, so the start times and attempt count are per-call state. Durations are
 * wall-clock differences between a start callback and its matching end or failure callback.
 * connectEnd also stores the address that connected in the static
 * PreferredAddressDns.preferredAddress. That value is shared with every VtopClient's resolver.
 */
package app.sync;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class VtopEventListener extends okhttp3.EventListener {

    /**
     * The factory is shared by every client. Its AtomicInteger starts at 0, so the first call gets
     * id 1, and ids stay unique when calls are created on several threads.
     */
    public static final okhttp3.EventListener.Factory listenerFactory;
    public final int callId;
    /**
     * Set in callStart; stays 0 until then, so the durations in callEnd and callFailed assume
     * callStart ran first for the same call.
     */
    public long callStartTime;
    public long connectStartTime;
    /**
     * Counts connectStart callbacks for this call, including retries across routes. It can stay 0,
     * because OkHttp skips connectStart when a call reuses a pooled connection.
     */
    public int connectAttempts = 0;

    static {
        // Gives every new call its own sequential id
        listenerFactory = new okhttp3.EventListener.Factory() {
            private final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public final okhttp3.EventListener create(okhttp3.Call call) {
                return new VtopEventListener(this.counter.incrementAndGet());
            }
        };
    }

    public VtopEventListener(int callId) {
        this.callId = callId;
    }

    // Call finished
    @Override
    public final void callEnd(okhttp3.Call call) {
        long elapsed = System.currentTimeMillis() - this.callStartTime;
        String httpUrl = call.request().url().toString();
        String.format("[Call #%d] CALL END: %s completed successfully in %d ms (total connection attempts: %d)", Integer.valueOf(this.callId), httpUrl, Long.valueOf(elapsed), Integer.valueOf(this.connectAttempts));
    }

    // Call failed
    @Override
    public final void callFailed(okhttp3.Call call, IOException exception) {
        long elapsed = System.currentTimeMillis() - this.callStartTime;
        String httpUrl = call.request().url().toString();
        // Recording whether the call was canceled separates a deliberate cancel from a network
        // error in the log line.
        boolean canceled = call.isCanceled();
        // getMessage() may return null, which %s prints as "null".
        Log.e("VTOPNetDiagnostics", String.format("[Call #%d] CALL FAILED: %s failed after %d ms. Canceled=%b, Error: %s", Integer.valueOf(this.callId), httpUrl, Long.valueOf(elapsed), Boolean.valueOf(canceled), exception.getMessage()));
    }

    // Call started
    @Override
    public final void callStart(okhttp3.Call call) {
        this.callStartTime = System.currentTimeMillis();
        okhttp3.Request request = call.request();
        String method = request.method();
        String httpUrl = request.url().toString();
        String.format("[Call #%d] START: %s %s", Integer.valueOf(this.callId), method, httpUrl);
    }

    // Connection established; remembers the address that worked
    @Override
    public final void connectEnd(okhttp3.Call call, InetSocketAddress address, Proxy proxy, okhttp3.Protocol protocol) {
        long elapsed = System.currentTimeMillis() - this.connectStartTime;
        // An unresolved socket address has no InetAddress and is reported as "unknown".
        String host = address.getAddress() != null ? address.getAddress().getHostAddress() : "unknown";
        String.format("[Call #%d] CONNECT SUCCESS: connected to %s:%d in %d ms (protocol=%s)", Integer.valueOf(this.callId), host, Integer.valueOf(address.getPort()), Long.valueOf(elapsed), protocol);
        // Only resolved addresses are recorded. The reference is static and is set only when the
        // value changes, so across all calls the most recent successful connection wins.
        if (address.getAddress() != null && host != null) {
            AtomicReference<String> atomicReference = PreferredAddressDns.preferredAddress;
            if (!host.equals(atomicReference.get())) {
                atomicReference.set(host);
            }
        }
    }

    // Connection attempt failed
    @Override
    public final void connectFailed(okhttp3.Call call, InetSocketAddress address, Proxy proxy, okhttp3.Protocol protocol, IOException exception) {
        // connectStartTime comes from the latest connectStart, so this measures only the failed
        // attempt, not the whole call.
        long elapsed = System.currentTimeMillis() - this.connectStartTime;
        String host = address.getAddress() != null ? address.getAddress().getHostAddress() : "unknown";
        Log.w("VTOPNetDiagnostics", String.format("[Call #%d] CONNECT FAILED: target %s:%d failed after %d ms. Error: %s", Integer.valueOf(this.callId), host, Integer.valueOf(address.getPort()), Long.valueOf(elapsed), exception.getMessage()));
    }

    // Connection attempt started
    @Override
    public final void connectStart(okhttp3.Call call, InetSocketAddress address, Proxy proxy) {
        this.connectStartTime = System.currentTimeMillis();
        // The count is incremented before the message is built, so the first attempt is numbered
        // #1.
        this.connectAttempts++;
        String host = address.getAddress() != null ? address.getAddress().getHostAddress() : "unknown";
        int port = address.getPort();
        String.format("[Call #%d] CONNECT START (Attempt #%d): targeting %s:%d via proxy=%s", Integer.valueOf(this.callId), Integer.valueOf(this.connectAttempts), host, Integer.valueOf(port), proxy.type());
    }

    // Pooled connection acquired
    @Override
    public final void connectionAcquired(okhttp3.Call call, okhttp3.Connection connection) {
        okhttp3.Route route;
        // Both the connection and its route are null-checked before the socket address is read.
        if (connection != null && (route = connection.route()) != null) {
            InetSocketAddress address = route.socketAddress();
            String host = address.getAddress() != null ? address.getAddress().getHostAddress() : "unknown";
            String.format("[Call #%d] CONNECTION ACQUIRED: reusing active pooled connection to %s:%d", Integer.valueOf(this.callId), host, Integer.valueOf(address.getPort()));
        }
    }

    // DNS lookup finished
    @Override
    public final void dnsEnd(okhttp3.Call call, String domain, List list) {
        StringBuilder sb = new StringBuilder();
        // Addresses are joined with ", ", so an empty list yields an empty bracket pair and a
        // count of 0.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(((InetAddress) list.get(i)).getHostAddress());
        }
        String.format("[Call #%d] DNS END: domain '%s' resolved to %d address(es): [%s]", Integer.valueOf(this.callId), domain, Integer.valueOf(list.size()), sb.toString());
    }

    // DNS lookup started
    @Override
    public final void dnsStart(okhttp3.Call call, String domain) {
        String.format("[Call #%d] DNS START: resolving domain '%s'", Integer.valueOf(this.callId), domain);
    }
}
