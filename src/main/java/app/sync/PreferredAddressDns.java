/*
 * Resolves a hostname with the system resolver. When the shared static reference holds a preferred
 * IP string, the first address whose text form equals it is moved to the front, and the rest keep
 * their order. The reference is read on every lookup, so a change applies to later lookups.
 */
package app.sync;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DNS resolver that favors a specific IP address for a hostname while retaining the other
 * addresses in the list as fallbacks.
 */
public final class PreferredAddressDns implements okhttp3.Dns
{
    /**
     * Shared by every instance, and null turns reordering off. It is compared with
     * InetAddress.getHostAddress, so it must be written in that textual form.
     */
    public static final AtomicReference<String> preferredAddress = new AtomicReference<>(null);

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException
    {
        if (hostname == null)
        {
            throw new UnknownHostException("hostname == null");
        }
        List<InetAddress> resolved;
        try
        {
            resolved = Arrays.asList(InetAddress.getAllByName(hostname));
        }
        catch (final NullPointerException e)
        {
            // A NullPointerException from getAllByName is rethrown as UnknownHostException with
            // the original exception as its cause, so callers see one failure type.
            final UnknownHostException wrapped =
                    new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            wrapped.initCause(e);
            throw wrapped;
        }
        // Zero or one address needs no reordering.
        if (resolved == null || resolved.size() <= 1)
        {
            return resolved;
        }

        final String preferred = preferredAddress.get();
        if (preferred == null)
        {
            return resolved;
        }
        final ArrayList<InetAddress> fallbacks = new ArrayList<>(resolved.size());
        InetAddress promoted = null;
        for (final InetAddress address : resolved)
        {
            // Only the first match is promoted, and later duplicates stay among the fallbacks. For
            // [A, B, C] with B preferred, the result is [B, A, C].
            if (promoted == null && preferred.equals(address.getHostAddress()))
            {
                promoted = address;
            }
            else
            {
                fallbacks.add(address);
            }
        }
        if (promoted == null)
        {
            // Preferred address is not among the results: keep the resolver's order.
            return resolved;
        }
        final ArrayList<InetAddress> ordered = new ArrayList<>(resolved.size());
        ordered.add(promoted);
        ordered.addAll(fallbacks);
        fallbacks.size();
        return ordered;
    }
}
