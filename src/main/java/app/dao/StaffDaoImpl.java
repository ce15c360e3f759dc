/*
 * Implements StaffDao over a Room database using RxJava types. Each query acquires a pooled
 * RoomSQLiteQuery, binds its arguments and passes it to a callable wrapped by RxRoom.createSingle.
 * Each write wraps a callable in Completable.fromCallable, so nothing runs until subscription. The
 * insertion adapter and the delete-all statement are built once in the constructor and reach the
 * callables through these public fields.
 */
package app.dao;

import com.mitavan.studentcc.interfaces.StaffDao;

import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public final class StaffDaoImpl implements StaffDao {
   public final RoomDatabase __db;

   public final StaffInsertAdapter __insertionAdapterOfStaff;

   public final DeleteAllStaffStatement __deleteAllStaffStatement;

   public StaffDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      // Both shared objects must exist before any insertAll or deleteAll callable runs, because
      // those callables read them straight from this object.
      this.__insertionAdapterOfStaff = new StaffInsertAdapter(__db, 1);
      this.__deleteAllStaffStatement = new DeleteAllStaffStatement(__db);
   }

   @Override
   public final Single getByType(final String type) {
      // Rows with a NULL value are excluded, and a null type binds NULL, which never satisfies =
      // in SQL, so that call matches no rows.
      final RoomSQLiteQuery _queryStatement = RoomSQLiteQuery.acquire("SELECT * FROM staff WHERE type = ? AND value IS NOT NULL", 1);
      if (type == null) {
        _queryStatement.bindNull(1);
      } else {
        _queryStatement.bindString(1, type);
      }
      return RxRoom.createSingle(new StaffQuery(this, _queryStatement));
   }

   @Override
   public final Single getDistinctTypes() {
      // No arguments are bound, and the distinct types come only from rows with a non-null value,
      // the same filter that getByType applies.
      final RoomSQLiteQuery _queryStatement = RoomSQLiteQuery.acquire("SELECT DISTINCT type FROM staff WHERE value IS NOT NULL", 0);
      return RxRoom.createSingle(new SingleColumnQuery(this, _queryStatement));
   }

   @Override
   public final Completable insertAll(final List staff) {
      return Completable.fromCallable(new StaffInsertAllCallable(this, staff));
   }

   @Override
   public final Completable deleteAll() {
      return Completable.fromCallable(new DeleteAllStaffCallable(this));
   }
}
