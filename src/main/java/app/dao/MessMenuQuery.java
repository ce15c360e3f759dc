/*
 * Runs the held query against the DAO's database and turns the first row into a MessMenu, throwing
 * k1.a_2 with the query text when the cursor has no rows. Column positions are looked up by name
 * before reading, so the order of the selected columns does not matter, and any rows after the
 * first are ignored. The cursor is closed in finally on every path, and finalize() passes the held
 * query to j().
 */
package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.MessMenu;

import java.util.concurrent.Callable;

public final class MessMenuQuery implements Callable {
    public final MessMenuDaoImpl database;
    public final i1.l statement;

    public MessMenuQuery(MessMenuDaoImpl messMenuDaoImpl, i1.l roomSQLiteQuery) {
        this.database = messMenuDaoImpl;
        this.statement = roomSQLiteQuery;
    }

    public Object call() {
        i1.j_2 roomDatabase = this.database.database;
        Cursor cursor = l1.b_2.b(roomDatabase, this.statement);
        try {
            // Indexes are resolved once, before the cursor moves, and reused for the single row
            // read below.
            int idIndex = l1.a_2.a("id", cursor);
            int messTypeIndex = l1.a_2.a("mess_type", cursor);
            int dayIndex = l1.a_2.a("day", cursor);
            int breakfastIndex = l1.a_2.a("breakfast", cursor);
            int lunchIndex = l1.a_2.a("lunch", cursor);
            int snacksIndex = l1.a_2.a("snacks", cursor);
            int dinnerIndex = l1.a_2.a("dinner", cursor);
            int lastUpdatedIndex = l1.a_2.a("last_updated", cursor);
            // A MessMenu is created only when moveToFirst() finds a row, so the null checks below
            // separate the empty case from the populated one.
            MessMenu messMenu = cursor.moveToFirst() ? new MessMenu() : null;
            if (messMenu != null) {
                // id and lastUpdated are read as primitives with no null check, while each of the
                // six text columns is set to null when its value is SQL NULL.
                messMenu.id = cursor.getInt(idIndex);
                if (cursor.isNull(messTypeIndex)) {
                    messMenu.messType = null;
                } else {
                    messMenu.messType = cursor.getString(messTypeIndex);
                }
                if (cursor.isNull(dayIndex)) {
                    messMenu.day = null;
                } else {
                    messMenu.day = cursor.getString(dayIndex);
                }
                if (cursor.isNull(breakfastIndex)) {
                    messMenu.breakfast = null;
                } else {
                    messMenu.breakfast = cursor.getString(breakfastIndex);
                }
                if (cursor.isNull(lunchIndex)) {
                    messMenu.lunch = null;
                } else {
                    messMenu.lunch = cursor.getString(lunchIndex);
                }
                if (cursor.isNull(snacksIndex)) {
                    messMenu.snacks = null;
                } else {
                    messMenu.snacks = cursor.getString(snacksIndex);
                }
                if (cursor.isNull(dinnerIndex)) {
                    messMenu.dinner = null;
                } else {
                    messMenu.dinner = cursor.getString(dinnerIndex);
                }
                messMenu.lastUpdated = cursor.getLong(lastUpdatedIndex);
            }
            if (messMenu != null) {
                return messMenu;
            }
            // Reached only for an empty result: a query matching no row ends here with an
            // exception rather than returning null.
            throw new k1.a_2("Query returned empty result set: ".concat(this.statement.e()));
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.j();
    }
}
