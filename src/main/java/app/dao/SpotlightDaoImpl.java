package app.dao;

import com.mitavan.studentcc.interfaces.SpotlightDao;

import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Spotlight table access. Each write method only wraps a callable, and the SQL for it runs in that
 * callable's call().
 */
public final class SpotlightDaoImpl implements SpotlightDao {
   public final RoomDatabase __db;

   public final SpotlightInsertAdapter __insertionAdapterOfSpotlight;

   public final MarkAllReadStatement __markAllReadStatement;

   public final DeleteAllSpotlightStatement __deleteAllSpotlightStatement;

   public SpotlightDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfSpotlight = new SpotlightInsertAdapter(__db, 1);
      this.__markAllReadStatement = new MarkAllReadStatement(__db);
      this.__deleteAllSpotlightStatement = new DeleteAllSpotlightStatement(__db);
   }

   @Override
   public final Completable insertAll(final List spotlight) {
      return Completable.fromCallable(new SpotlightInsertAllCallable(this, spotlight));
   }

   @Override
   public final Completable markAllAsRead() {
      return Completable.fromCallable(new MarkAllReadCallable(this));
   }

   @Override
   public final Completable delete() {
      return Completable.fromCallable(new DeleteAllSpotlightCallable(this));
   }

   @Override
   public final Single getAll() {
      final RoomSQLiteQuery _queryStatement = RoomSQLiteQuery.acquire("SELECT id, announcement, category, link, is_read FROM spotlight", 0);
      return RxRoom.createSingle(new SpotlightListCallable(this, _queryStatement));
   }

   @Override
   public final Single countUnread() {
      // IS 0 never matches NULL, so rows whose is_read is NULL are not counted here.
      final RoomSQLiteQuery _queryStatement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM spotlight WHERE is_read IS 0", 0);
      return RxRoom.createSingle(new IntegerQueryCallable(this, _queryStatement));
   }

   @Override
   public final Single getReadSignatures() {
      // Only id and signature are read; the callable does not fill the other Spotlight fields.
      final RoomSQLiteQuery _queryStatement = RoomSQLiteQuery.acquire("SELECT id, signature FROM spotlight WHERE is_read IS 1", 0);
      return RxRoom.createSingle(new SpotlightSignatureListCallable(this, _queryStatement));
   }
}
