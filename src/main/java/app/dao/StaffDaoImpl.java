package app.dao;

import com.mitavan.studentcc.interfaces.StaffDao;

import java.util.List;

import k0.m_2;
import k0.o_2;
import m0.d_2;
import m4.e_2;
import r4.b_2;

public final class StaffDaoImpl implements StaffDao {
   public final m_2 __db;

   public final StaffInsertAdapter __insertionAdapterOfStaff;

   public final DeleteAllStaffStatement __deleteAllStaffStatement;

   public StaffDaoImpl(final m_2 __db) {
      this.__db = __db;
      this.__insertionAdapterOfStaff = new StaffInsertAdapter(__db, 1);
      this.__deleteAllStaffStatement = new DeleteAllStaffStatement(__db);
   }

   @Override
   public final b_2 getByType(final String type) {
      // With a null type, "type = NULL" is never true, so no rows come back.
      final o_2 _queryStatement = o_2.h(1, "SELECT * FROM staff WHERE type = ? AND value IS NOT NULL");
      if (type == null) {
        _queryStatement.I(1);
      } else {
        _queryStatement.x(1, type);
      }
      return d_2.b(new StaffQuery(this, _queryStatement));
   }

   @Override
   public final b_2 getDistinctTypes() {
      // Both queries skip rows with NULL value, so each non-null type listed here has rows in
      // getByType. A NULL type may appear once, but getByType(null) returns nothing.
      final o_2 _queryStatement = o_2.h(0, "SELECT DISTINCT type FROM staff WHERE value IS NOT NULL");
      return d_2.b(new SingleColumnQuery(this, _queryStatement));
   }

   @Override
   public final e_2 insertAll(final List staff) {
      return new e_2(new StaffInsertAllCallable(this, staff), 1);
   }

   @Override
   public final e_2 deleteAll() {
      return new e_2(new DeleteAllStaffCallable(this), 1);
   }
}
