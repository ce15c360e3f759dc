/*
 * Deletes the laundry schedule rows that match one key. It binds the key into the DAO's shared
 * delete statement, runs it inside a transaction, and releases the statement in a finally block.
 */
package app.dao;

import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteByKeyCallable implements Callable {

  public final LaundryScheduleDaoImpl dao;

  public final String key;

  public DeleteByKeyCallable(LaundryScheduleDaoImpl dao, String key) {
    this.dao = dao;
    this.key = key;
  }

  @Override
  public final Object call() {
    final SupportSQLiteStatement _stmt = dao.deleteByBlockStatement.acquire();
    // A null key is bound as SQL NULL through bindNull instead of going to bindString.
    if(key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    try {
      dao.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        dao.database.setTransactionSuccessful();
      } finally {
        dao.database.endTransaction();
      }
    } finally {
      dao.deleteByBlockStatement.release(_stmt);
    }
    return null;
  }
}
