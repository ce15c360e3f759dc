/*
 * An immutable length of time held as whole seconds a plus a nanosecond part b kept between 0 and
 * 999,999,999, so a negative duration still carries a positive b. The factories t, G and q
 * normalize their inputs and pass through l, which hands back the shared zero c. between measures
 * the time between two temporals, and toString gives ISO-8601 text. Serialization goes through the
 * s_2 proxy, which is given this duration, and O writes its fields.
 */
package j$.time;

import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;

public final class Duration implements Comparable, Serializable {
    private static final long serialVersionUID = 3078945930695997490L;
    public static final Duration c;
    private final long a;
    private final int b;
    
    private Duration(long seconds, int nanos) {
        this.a = seconds;
        this.b = nanos;
    }
    
    public static Duration t(long seconds) {
        return l(seconds, 0);
    }
    
    public static Duration G(long seconds, long nanoAdjustment) {
        // floorDiv and floorMod move whole seconds out of the adjustment: G(5, -1) gives 4 s and
        // 999,999,999 ns, and addExact throws on long overflow.
        return l(Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000000000L)), (int)Math.floorMod(nanoAdjustment, 1000000000L));
    }
    
    private static Duration l(long seconds, int nanoAdjustment) {
        // The OR is zero only when both parts are zero.
        if ((seconds | (long)nanoAdjustment) == 0L) {
            return Duration.c;
        }
        return new Duration(seconds, nanoAdjustment);
    }
    
    public long toMinutes() {
        // Uses only the seconds field and truncates toward zero, so -90 s gives -1.
        return this.a / 60L;
    }
    
    public final long p() {
        return this.a;
    }
    
    public static Duration q(long nanos) {
        long seconds = nanos / 1000000000L;
        int nos = (int)(nanos % 1000000000L);
        // For example, -1 ns gives seconds 0 and remainder -1, which is corrected to -1 s plus
        // 999,999,999 ns.
        if (nos < 0) {
            nos = (int)(nos + 1000000000L);
            --seconds;
        }
        return l(seconds, nos);
    }
    
    public final String toString() {
        long h;
        if (this == Duration.c) {
            return "PT0S";
        }
        long secs = this.a;
        int nanos = this.b;
        // A negative value with a fraction has one second added so the fraction can be printed as
        // a magnitude: -0.5 s, stored as seconds -1 and nanos 500,000,000, prints as PT-0.5S.
        if (secs < 0L && nanos > 0) {
            h = secs + 1L;
        } else {
            h = secs;
        }
        long hours = h / 3600L;
        int minutes = (int)(h % 3600L / 60L);
        int secs2 = (int)(h % 60L);
        StringBuilder buf = new StringBuilder(24);
        buf.append("PT");
        if (hours != 0L) {
            buf.append(hours).append('H');
        }
        if (minutes != 0) {
            buf.append(minutes).append('M');
        }
        // Whole hours or minutes with no seconds part end here, so 3600 s gives PT1H.
        if (secs2 == 0 && nanos == 0 && buf.length() > 2) {
            return buf.toString();
        }
        if (secs < 0L && nanos > 0 && secs2 == 0) {
            // The sign would be lost when the whole-second part is zero, hence the explicit -0.
            buf.append("-0");
        } else {
            buf.append(secs2);
        }
        if (nanos > 0) {
            int pos = buf.length();
            if (secs < 0L) {
                // Adding 1,000,000,000 (or, for negative values, taking 2,000,000,000 minus nanos)
                // pads the fraction to nine digits behind a leading 1 that is then replaced by the
                // point, so 250,000,000 becomes 1250000000, is trimmed to 125, and ends as .25.
                buf.append(2000000000L - (long)nanos);
            } else {
                buf.append((long)nanos + 1000000000L);
            }
            while (buf.charAt(buf.length() - 1) == '0') {
                buf.setLength(buf.length() - 1);
            }
            buf.setCharAt(pos, '.');
        }
        return buf.append('S').toString();
    }
    
    public static Duration between(Temporal startInclusive, Temporal endExclusive) {
        try {
            // The nanosecond count is tried first; if it throws c_2 or overflows, the duration is
            // rebuilt from whole seconds plus the nano-of-second difference.
            return q(startInclusive.n(endExclusive, ChronoUnit.NANOS));
        }
        catch (c_2 ignored) {
        }
        catch (ArithmeticException ae) {}
        long secs = startInclusive.n(endExclusive, ChronoUnit.SECONDS);
        long nanos = 0L;
        try {
            nanos = endExclusive.g(j$.time.temporal.a_2.NANO_OF_SECOND) - startInclusive.g(j$.time.temporal.a_2.NANO_OF_SECOND);
            // When the two counts have opposite signs, secs moves one step and G normalizes the
            // difference: secs 2 with nanos -500,000,000 becomes 3, and G then gives 2 s and
            // 500,000,000 ns.
            if (secs > 0L && nanos < 0L) {
                ++secs;
            }
            else if (secs < 0L && nanos > 0L) {
                --secs;
            }
        }
        catch (c_2 ignored) {}
        return G(secs, nanos);
    }
    
    private Object writeReplace() {
        // The serialized form is the s_2 proxy tagged 1, and readObject rejects any stream that
        // holds a Duration directly.
        return new s_2((byte) 1, this);
    }
    
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }
    
    final void O(DataOutput out) throws IOException {
        // Writes 12 bytes: the long seconds, then the int nanos.
        out.writeLong(this.a);
        out.writeInt(this.b);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Duration) {
            Duration other = (Duration)obj;
            return this.a == other.a && this.b == other.b;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Folds the high and low halves of the seconds into an int and mixes in the nanos.
        return (int)(this.a ^ this.a >>> 32) + 51 * this.b;
    }
    
    @Override
    public int compareTo(Object o) {
        Duration otherDuration = (Duration)o;
        long cmp = Long.compare(this.a, otherDuration.a);
        if (cmp != 0L) {
            return (int)cmp;
        }
        // b lies in 0..999,999,999 for both values, so the difference cannot overflow an int.
        return this.b - otherDuration.b;
    }
    
    static {
        c = new Duration(0L, 0);
        BigInteger.valueOf(1000000000L);
    }
}
