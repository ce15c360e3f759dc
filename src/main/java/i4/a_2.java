package i4;

import java.util.concurrent.atomic.AtomicReference;

/**
 * When a is 0 it wraps an h4.c_2 to cancel. When a is 1 it holds an f4.c_2 handled through b_2.
 */
public final class a_2 extends AtomicReference implements f4.c_2 {
    public final int a;

    public a_2(h4.c_2 cancellable) {
        super(cancellable);
        this.a = 0;
    }

    public a_2(a_2 value) {
        super();
        this.a = 1;
        lazySet(value);
    }

    public a_2() {
        super();
        this.a = 1;
    }

    @Override
    public final void b() {
        switch (this.a) {
            case 0:
                // getAndSet(null) makes cancel run at most once, even if b() is called
                // concurrently.
                if (get() != null) {
                    h4.c_2 c = (h4.c_2) getAndSet(null);
                    if (c != null) {
                        try {
                            c.cancel();
                        } catch (Throwable thr) {
                            // Exceptions from cancel are not rethrown. They are passed to these
                            // handlers instead.
                            P1.a_2.V(thr);
                            z4.a_2.a(thr);
                        }
                    }
                }
                return;
            default:
                b_2.d(this);
                return;
        }
    }

    public final boolean a() {
        switch (this.a) {
            case 0:
                // In mode 0 the handle counts as done once the reference has been cleared.
                return get() == null;
            default:
                return b_2.e((f4.c_2) get());
        }
    }
}
