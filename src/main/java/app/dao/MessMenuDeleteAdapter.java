/*
 * Deletes one row of mess_menus by id: c() gives the SQL and e() binds the MessMenu's id to its
 * single placeholder.
 */
package app.dao;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.MessMenu;

public final class MessMenuDeleteAdapter extends i1.d_2 {
    public MessMenuDeleteAdapter(AppDatabase appDatabase) {
        super(appDatabase, 0);
    }

    @Override
    public final String c() {
        return "DELETE FROM `mess_menus` WHERE `id` = ?";
    }

    @Override
    public final void e(o1.f_2 supportSQLiteStatement, Object obj) {
        supportSQLiteStatement.L(1, ((MessMenu) obj).id);
    }
}
