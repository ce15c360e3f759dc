package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertExamsCallable implements Callable<Void> {
  public final ExamDaoImpl dao;

  public final List exams;

  public InsertExamsCallable(ExamDaoImpl dao, List exams) {
    this.dao = dao;
    this.exams = exams;
  }

  @Override
  public final Void call() {
    // setTransactionSuccessful() is reached only if f() returns normally; endTransaction() in finally runs even when either throws.
    dao.__db.beginTransaction();
    try {
      dao.__insertionAdapterOfExam.insert(exams);
      dao.__db.setTransactionSuccessful();
      return null;
    } finally {
      dao.__db.endTransaction();
    }
  }
}
