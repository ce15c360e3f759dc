/*
 * Forwards a Task's completion to the continuation h_2 held in a. A failure resumes it with the
 * exception passed through P1.a_2.y, a cancellation calls its i(null), and a success resumes it
 * with the task result.
 */
package i5;

import Y4.h_2;
import Y4.i_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class b_2<TResult> implements OnCompleteListener {
  public final h_2<Object> a;
  
  public b_2(i_2 continuation) {
    this.a = continuation;
  }
  
  @Override
  public final void onComplete(Task task) {
    Object result;
    Exception exception = task.getException();
    h_2<Object> continuation = this.a;
    // The exception is checked before isCanceled, so a task that reports both is treated as
    // failed.
    if (exception != null) {
      result = P1.a_2.y(exception);
    } else if (task.isCanceled()) {
      continuation.i(null);
      return;
    } else {
      result = task.getResult();
    } 
    continuation.resumeWith(result);
  }
}
