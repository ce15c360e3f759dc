/*
 * A process-wide instance, created on the first j() call with double-checked locking on the
 * volatile c, that runs work on the main thread. k() posts each runnable through the d field of
 * executor b. The first time d is needed, it is filled once from the main Looper through c_2.j,
 * under b's lock.
 */
package j;

import B0.i_2;

import android.os.Looper;

public final class b_2 extends i_2 {
    public final c_2 b = new c_2();
    public static volatile b_2 c;
    public static final a_2 d = new a_2(1);
    
    public b_2() {
        super(0);
    }
    
    public static b_2 j() {
        if (c != null) {
            return c;
        }
        synchronized (b_2.class) {
            if (c == null) {
                c = new b_2();
            }
            return c;
        }
    }
    
    public final void k(Runnable runnable) {
        c_2 executor = b;
        if (executor.d == null) {
            synchronized (executor.b) {
                if (executor.d == null) {
                    executor.d = c_2.j(Looper.getMainLooper());
                }
            }
        }
        executor.d.post(runnable);
    }
}
