/*
 * Maps each value of an upstream source to an inner single-value source and emits only the value
 * of the most recently mapped one. When the upstream is an f_2, its value is read at subscription
 * and mapped directly, without an intermediate observer. Otherwise SwitchMapSingleObserver
 * subscribes upstream and installs a new InnerObserver in current for every item. Upstream signals
 * and inner results all funnel into drain, which is serialized by the AtomicInteger counter the
 * observer extends. delayErrors is fixed to false here, so drain stops emitting once any error is
 * recorded.
 */
package reactive;

import com.mitavan.studentcc.planning.PlanningMapper;

import e4.l_2;
import e4.o_2;
import e4.s_2;
import e4.u_2;

import h4.e_2;
import h4.f_2;

import reactive.disposables.b_2;
import reactive.disposables.c_2;

import r4.q_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleFlatMap<T, R> extends l_2<R> {
    public final e_2<? super T, ? extends u_2<? extends R>> mapper;
    public final boolean delayErrors;
    public final l_2<T> source;

    public SingleFlatMap(l_2 source, PlanningMapper mapper) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = false;
    }

    @Override
    public final void h(o_2<? super R> observer) {
        l_2<T> source = this.source;
        if (source instanceof f_2) {
            u_2<? extends R> singleSource;
            try {
                @SuppressWarnings("unchecked") T value = (T) ((f_2) source).get();
                // A null value skips the mapper entirely.
                if (value != null) {
                    // A mapper that returns null becomes a NullPointerException, which lands in
                    // the catch below.
                    singleSource = Objects.requireNonNull(mapper.apply(value), "The mapper returned a null SingleSource");
                } else {
                    singleSource = null;
                }
            } catch (Throwable ex) {
                P1.a_2.V(ex);
                c_2.g(ex, observer);
                return;
            }
            if (singleSource != null) {
                singleSource.c(new q_2.a_2<>(observer));
            } else {
                c_2.d(observer);
            }
        } else {
            source.b(new SwitchMapSingleObserver<>(observer, mapper, delayErrors));
        }
    }

    public static final class SwitchMapSingleObserver<T, R>
            extends AtomicInteger implements o_2<T>, f4.c_2 {
        /**
         * Shared sentinel placed in current once the observer is finished; it has no parent and is
         * never subscribed, and any onNext that finds it subscribes nothing.
         */
        public static final InnerObserver<Object> TERMINATED = new InnerObserver<>(null);
        public final o_2<? super R> downstream;
        public final e_2<? super T, ? extends u_2<? extends R>> mapper;
        public final boolean delayErrors;
        public final b4.c_2 errors;
        /**
         * Holds the one inner observer whose result may still be emitted, null between inners, or
         * TERMINATED.
         */
        public final AtomicReference<InnerObserver<R>> current;
        public volatile boolean done;
        public f4.c_2 upstream;
        public volatile boolean cancelled;

        public SwitchMapSingleObserver(o_2<? super R> downstream, e_2<? super T, ? extends u_2<? extends R>> mapper, boolean delayErrors) {
            this.downstream = downstream;
            this.mapper = mapper;
            this.delayErrors = delayErrors;
            this.errors = new b4.c_2(1);
            this.current = new AtomicReference<>();
        }

        @Override
        public final void a(f4.c_2 d) {
            // Only the first upstream handle accepted by b_2.m is stored and announced, and the
            // downstream receives this observer itself as its handle.
            if (b_2.m(upstream, d)) {
                upstream = d;

                downstream.a(this);
            }
        }

        @Override
        public final void b() {
            // cancelled is set first, so a drain running on another thread returns at its next
            // check instead of emitting.
            cancelled = true;
            upstream.b();
            disposeCurrent();
            errors.d();
        }

        @SuppressWarnings("unchecked")
        public final void disposeCurrent() {
            // Swapping in TERMINATED is permanent, so later onNext calls cannot install a new
            // inner, and an inner that is already the sentinel is not passed to b_2.d again.
            InnerObserver<R> previous = current.getAndSet((InnerObserver<R>) TERMINATED);
            if (previous != null && previous != TERMINATED) {
                b_2.d(previous);
            }

        }

        public final void drain() {
            // Only the caller that moves the counter from 0 runs the loop; other callers just bump
            // it so the running loop makes another pass.
            if (getAndIncrement() != 0) {
                return;
            }

            o_2<? super R> downstream = this.downstream;
            b4.c_2 errors = this.errors;
            AtomicReference<InnerObserver<R>> current = this.current;

            int missed = 1;

            for (; ; ) {

                for (; ; ) {
                    if (cancelled) {
                        return;
                    }

                    // With delayErrors off, a recorded error wins over any item still waiting.
                    if (errors.get() != null && !delayErrors) {
                        errors.f(downstream);
                        return;
                    }

                    boolean d = done;
                    InnerObserver<R> inner = current.get();

                    boolean empty = inner == null;

                    // Once upstream is done and no inner is pending, errors.f is called whether or
                    // not an error was recorded.
                    if (d && empty) {
                        errors.f(downstream);
                        return;
                    }

                    // An inner that has not yet succeeded leaves nothing to emit, so this pass
                    // ends.
                    if (empty || inner.item == null) {
                        break;
                    }

                    R v;
                    for (; ; ) {
                        v = inner.item;
                        // The item is read before current is cleared, so the value is already in
                        // hand if the slot changes between the two steps.
                        if (current.compareAndSet(inner, null)) {
                            break;
                        }
                        if (current.get() != inner) {
                            break;
                        }
                    }

                    downstream.onNext(v);
                }

                // Subtracts the passes already handled: one extra drain call during the loop
                // leaves 1 and forces another pass, and reaching 0 ends draining.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        @Override
        public final void onComplete() {
            done = true;
            drain();
        }

        @Override
        public final void onError(Throwable t) {
            // Only an error accepted by errors.c is acted on; without delayErrors the current
            // inner is cut off so a late success cannot follow the error.
            if (errors.c(t)) {
                if (!delayErrors) {
                    disposeCurrent();
                }
                done = true;
                drain();
            }
        }

        @Override
        public final void onNext(T item) {
            @SuppressWarnings("unchecked") InnerObserver<R> inner = (InnerObserver<R>) TERMINATED;
            // The previous inner is given up before mapping, so its result is not awaited even if
            // mapping fails.
            InnerObserver<R> previous = current.get();
            if (previous != null) {
                b_2.d(previous);
            }

            u_2<? extends R> singleSource;

            try {
                singleSource = Objects.requireNonNull(mapper.apply(item), "The mapper returned a null SingleSource");
            } catch (Throwable e) {
                P1.a_2.V(e);
                upstream.b();
                // On a mapper failure, the upstream is stopped and current is set to the sentinel
                // before the error path runs, so no inner can be installed afterwards.
                current.getAndSet(inner);
                onError(e);
                return;
            }

            InnerObserver<R> observer = new InnerObserver<>(this);

            // The new inner is subscribed only after it wins the slot; if the observer terminated
            // in the meantime, the loop quits without subscribing.
            for (; ; ) {
                previous = current.get();
                if (previous == TERMINATED) {
                    break;
                }
                if (current.compareAndSet(previous, observer)) {
                    singleSource.c(observer);
                    break;
                }
            }
        }

        /**
         * Receives one inner result; extending AtomicReference lets it hold its own upstream
         * handle, which b_2.l sets.
         */
        public static final class InnerObserver<R> extends AtomicReference<f4.c_2> implements s_2<R> {
            public final SwitchMapSingleObserver<?, R> parent;
            public volatile R item;

            public InnerObserver(SwitchMapSingleObserver<?, R> parent) {
                this.parent = parent;
            }

            @Override
            public final void a(f4.c_2 d) {
                b_2.l(this, d);
            }

            @Override
            public final void onError(Throwable e) {
                SwitchMapSingleObserver<?, R> parent = this.parent;
                AtomicReference<InnerObserver<R>> current = parent.current;
                for (; ; ) {
                    // Only the inner still held in current may fail the parent; an inner that has
                    // been replaced hands its error to z4.a_2.a and leaves the stream untouched.
                    if (current.compareAndSet(this, null)) {
                        break;
                    }
                    if (current.get() != this) {
                        z4.a_2.a(e);
                        return;
                    }
                }

                if (parent.errors.c(e)) {
                    if (!parent.delayErrors) {
                        // Without delayErrors, the upstream and the current inner are stopped
                        // before draining reports the error.
                        parent.upstream.b();
                        parent.disposeCurrent();
                    }
                    parent.drain();
                }
            }

            @Override
            public final void onSuccess(R t) {
                // item is volatile and written before drain runs, so a drain on another thread
                // sees the value.
                item = t;
                parent.drain();
            }
        }
    }
}
