/*
 * Supplies insert-or-replace SQL for mess_menus and binds one MessMenu's eight fields to its
 * placeholders, positions 1 to 8 in the same order as the column list in c().
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.MessMenu;

public final class MessMenuInsertAdapter extends i1.d_2 {
    public MessMenuInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase, 1);
    }

    @Override
    public final String c() {
        // nullif(?, 0) stores NULL in place of an id of 0, and OR REPLACE makes a row that
        // collides on a unique key replace the existing one instead of failing.
        return "INSERT OR REPLACE INTO `mess_menus` (`id`,`mess_type`,`day`,`breakfast`,`lunch`,`snacks`,`dinner`,`last_updated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(o1.f_2 supportSQLiteStatement, Object obj) {
        MessMenu messMenu = (MessMenu) obj;
        supportSQLiteStatement.L(1, messMenu.id);
        // Each nullable string field goes to k0 with its position when null and to p otherwise; id
        // and lastUpdated go to L with no null check.
        if (messMenu.messType == null) {
            supportSQLiteStatement.k0(2);
        } else {
            supportSQLiteStatement.p(2, messMenu.messType);
        }
        if (messMenu.day == null) {
            supportSQLiteStatement.k0(3);
        } else {
            supportSQLiteStatement.p(3, messMenu.day);
        }
        if (messMenu.breakfast == null) {
            supportSQLiteStatement.k0(4);
        } else {
            supportSQLiteStatement.p(4, messMenu.breakfast);
        }
        if (messMenu.lunch == null) {
            supportSQLiteStatement.k0(5);
        } else {
            supportSQLiteStatement.p(5, messMenu.lunch);
        }
        if (messMenu.snacks == null) {
            supportSQLiteStatement.k0(6);
        } else {
            supportSQLiteStatement.p(6, messMenu.snacks);
        }
        if (messMenu.dinner == null) {
            supportSQLiteStatement.k0(7);
        } else {
            supportSQLiteStatement.p(7, messMenu.dinner);
        }
        supportSQLiteStatement.L(8, messMenu.lastUpdated);
    }
}
