package app.dao;

import com.mitavan.studentcc.interfaces.SpotlightDao;

import java.util.List;

import k0.m_2;
import k0.o_2;
import m0.d_2;
import m4.e_2;
import r4.b_2;

/**
 * Spotlight table access. Each write method only wraps a callable, and the SQL for it runs in that
 * callable's call().
 */
public final class SpotlightDaoImpl implements SpotlightDao {
   public final m_2 __db;

   public final SpotlightInsertAdapter __insertionAdapterOfSpotlight;

   public final MarkAllReadStatement __markAllReadStatement;

   public final DeleteAllSpotlightStatement __deleteAllSpotlightStatement;

   public SpotlightDaoImpl(final m_2 __db) {
      this.__db = __db;
      this.__insertionAdapterOfSpotlight = new SpotlightInsertAdapter(__db, 1);
      this.__markAllReadStatement = new MarkAllReadStatement(__db);
      this.__deleteAllSpotlightStatement = new DeleteAllSpotlightStatement(__db);
   }

   @Override
   public final e_2 insertAll(final List spotlight) {
      return new e_2(new SpotlightInsertAllCallable(this, spotlight), 1);
   }

   @Override
   public final e_2 markAllRead() {
      return new e_2(new MarkAllReadCallable(this), 1);
   }

   @Override
   public final e_2 delete() {
      return new e_2(new DeleteAllSpotlightCallable(this), 1);
   }

   @Override
   public final b_2 get() {
      final o_2 _queryStatement = o_2.h(0, "SELECT id, announcement, category, link, is_read FROM spotlight");
      return d_2.b(new SpotlightListCallable(this, _queryStatement));
   }

   @Override
   public final b_2 countUnread() {
      // IS 0 never matches NULL, so rows whose is_read is NULL are not counted here.
      final o_2 _queryStatement = o_2.h(0, "SELECT COUNT(id) FROM spotlight WHERE is_read IS 0");
      return d_2.b(new IntegerQueryCallable(this, _queryStatement));
   }

   @Override
   public final b_2 getUnreadSignatures() {
      // Only id and signature are read; the callable does not fill the other Spotlight fields.
      final o_2 _queryStatement = o_2.h(0, "SELECT id, signature FROM spotlight WHERE is_read IS 1");
      return d_2.b(new SpotlightSignatureListCallable(this, _queryStatement));
   }
}
