/*
 * Measures the timing of each OkHttp call and its connection attempts, and tags every event with a
 * per-call number. The static factory creates one listener per call with an increasing id, so the
 * timestamps and the attempt counter belong to a single call only. callStart and connectStart
 * record the start times that callEnd, callFailed, connectEnd and connectFailed subtract from the
 * current clock. Call and connect failures go to the Android log under one tag. A successful
 * connect stores its IP in PreferredAddressResolver.preferredAddress.
 */
package app.sync;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DiagnosticListener extends okhttp3.EventListener {

    /**
     * Use this factory rather than one shared listener, because every field is per-instance and
     * sharing would mix the start times and attempt counts of different calls.
     */
    public static final CallIdFactory FACTORY = new CallIdFactory();
    public final int callId;
    /**
     * Wall-clock milliseconds set in callStart; it stays zero until then, so an end event without
     * a start would report the whole current time as its duration.
     */
    public long callStartTime;
    /**
     * Overwritten on every connectStart, so connectEnd and connectFailed report only the latest
     * attempt, not the sum over retries.
     */
    public long connectStartTime;
    /**
     * Raised once per connectStart, so callEnd reports how many connect attempts the call needed
     * in total.
     */
    public int connectAttempts = 0;

    public DiagnosticListener(int callId) {
        this.callId = callId;
    }

    @Override
    public final void callEnd(okhttp3.Call call) {
        long duration = System.currentTimeMillis() - callStartTime;
        String url = call.request().url().toString();
        String.format("[Call #%d] CALL END: %s completed successfully in %d ms (total connection attempts: %d)",
                callId, url, duration, connectAttempts);
    }

    @Override
    public final void callFailed(okhttp3.Call call, IOException ioe) {
        long duration = System.currentTimeMillis() - callStartTime;
        String url = call.request().url().toString();
        boolean canceled;
        // This separates a call aborted through cancel() from a network error; a null ioe message
        // prints as "null" through %s.
        canceled = call.isCanceled();
        String msg = String.format("[Call #%d] CALL FAILED: %s failed after %d ms. Canceled=%b, Error: %s",
                callId, url, duration, canceled, ioe.getMessage());
        Log.e("VTOPNetDiagnostics", msg);
    }

    @Override
    public final void callStart(okhttp3.Call call) {
        callStartTime = System.currentTimeMillis();
        okhttp3.Request req = call.request();
        String method = req.method();
        String url = req.url().toString();
        String.format("[Call #%d] START: %s %s", callId, method, url);
    }

    @Override
    public final void connectEnd(okhttp3.Call call, InetSocketAddress addr, Proxy proxy, okhttp3.Protocol proto) {
        long duration = System.currentTimeMillis() - connectStartTime;
        // getAddress() is null for an unresolved socket address, so "unknown" takes its place and
        // the preferred-address update below is skipped.
        String ip = addr.getAddress() != null ? addr.getAddress().getHostAddress() : "unknown";
        int port = addr.getPort();
        String.format("[Call #%d] CONNECT SUCCESS: connected to %s:%d in %d ms (protocol=%s)",
                callId, ip, port, duration, proto);

        // Remember the last address that connected successfully.
        if (addr.getAddress() != null && ip != null && !ip.equals(PreferredAddressResolver.preferredAddress.get())) {
            // The write is skipped when the IP already matches the stored one, so repeated
            // successes to the same address change nothing.
            PreferredAddressResolver.preferredAddress.set(ip);
        }
    }

    @Override
    public final void connectionAcquired(okhttp3.Call call, okhttp3.Connection conn) {
        if (conn != null) {
            okhttp3.Route route = conn.route();
            if (route != null) {
                InetSocketAddress addr = route.socketAddress();
                String ip = addr.getAddress() != null ? addr.getAddress().getHostAddress() : "unknown";
                String.format("[Call #%d] CONNECTION ACQUIRED: reusing active pooled connection to %s:%d",
                        callId, ip, addr.getPort());
            }
        }
    }

    @Override
    public final void connectFailed(okhttp3.Call call, InetSocketAddress addr, Proxy proxy, okhttp3.Protocol protocol, IOException ioe) {
        long duration = System.currentTimeMillis() - connectStartTime;
        String ip = addr.getAddress() != null ? addr.getAddress().getHostAddress() : "unknown";
        String msg = String.format("[Call #%d] CONNECT FAILED: target %s:%d failed after %d ms. Error: %s",
                callId, ip, addr.getPort(), duration, ioe.getMessage());
        Log.w("VTOPNetDiagnostics", msg);
    }

    @Override
    public final void connectStart(okhttp3.Call call, InetSocketAddress addr, Proxy proxy) {
        connectStartTime = System.currentTimeMillis();
        // Incremented before formatting, so the first attempt reports #1.
        connectAttempts++;
        String ip = addr.getAddress() != null ? addr.getAddress().getHostAddress() : "unknown";
        int port = addr.getPort();
        String.format("[Call #%d] CONNECT START (Attempt #%d): targeting %s:%d via proxy=%s",
                callId, connectAttempts, ip, port, proxy.type());
    }

    @Override
    public final void dnsEnd(okhttp3.Call call, String domain, List list) {
        // Joins the resolved addresses with ", ", so two addresses give "[a, b]" and an empty list
        // gives "[]" with a count of 0.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(((InetAddress) list.get(i)).getHostAddress());
        }
        String.format("[Call #%d] DNS END: domain '%s' resolved to %d address(es): [%s]",
                callId, domain, list.size(), sb.toString());
    }

    @Override
    public final void dnsStart(okhttp3.Call call, String domain) {
        String.format("[Call #%d] DNS START: resolving domain '%s'", callId, domain);
    }

    public static final class CallIdFactory implements okhttp3.EventListener.Factory {

        public final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public final okhttp3.EventListener create(okhttp3.Call call) {
            // incrementAndGet on a counter starting at 0 gives the first call id 1, and the atomic
            // counter keeps ids unique when calls are created on several threads.
            int id = counter.incrementAndGet();
            return new DiagnosticListener(id);
        }
    }
}
