/*
 * Implements OkHttp's DNS hook by resolving a host through the system resolver and, when the
 * shared preferredAddress matches one of the results, returning that address first so connections
 * try it before the rest.
 */
package app.sync;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PreferredAddressResolver implements okhttp3.Dns {
    public static final AtomicReference<String> preferredAddress = new AtomicReference<>(null);

    // Resolves the host and moves the preferred address, when present, to the front of the list
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }

        List<InetAddress> addresses;
        try {
            addresses = Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (NullPointerException e) {
            UnknownHostException uhe = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            uhe.initCause(e);
            throw uhe;
        }

        // Zero or one address leaves nothing to reorder, so the list goes back unchanged.
        if (addresses == null || addresses.size() <= 1) {
            return addresses;
        }

        String preferred = preferredAddress.get();
        if (preferred == null) {
            return addresses;
        }

        List<InetAddress> others = new ArrayList<>(addresses.size());
        InetAddress target = null;

        // Only the first match is promoted and the others keep their order, including any later
        // duplicate of it, so [A, B, C] with B preferred becomes [B, A, C].
        for (InetAddress addr : addresses) {
            if (target == null && preferred.equals(addr.getHostAddress())) {
                target = addr;
            } else {
                others.add(addr);
            }
        }

        if (target != null) {
            List<InetAddress> reordered = new ArrayList<>(addresses.size());
            reordered.add(target);
            reordered.addAll(others);
            return reordered;
        }

        return addresses;
    }
}
