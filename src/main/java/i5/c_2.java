/*
 * Awaits a Task from continuation-style code. A task that is already complete is answered at once,
 * either with its result or by throwing its exception or a CancellationException. Otherwise an i_2
 * built from the continuation is attached to the task through a b_2 listener on executor a_2.a,
 * and the value of cancellable.q() is returned.
 */
package i5;

import Y4.i_2;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

public final class c_2 {
  public static final Object a(Task task, K4.c_2 continuation) {
    try {
      Object result;
      if (task.isComplete()) {
        Exception exception = task.getException();
        if (exception != null) {
          // The checked task exception is caught below and rethrown unchanged by sneakyThrow.
          throw exception;
        }
        if (task.isCanceled()) {
          throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        result = task.getResult();
      } else {
        i_2 cancellable = new i_2<>(1, P1.a_2.E(continuation));
        cancellable.r();
        task.addOnCompleteListener(a_2.a, new b_2(cancellable));
        result = cancellable.q();
      }
      return result;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
