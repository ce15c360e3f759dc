package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Staff;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Turns every row of the statement into a Staff object. call() never touches statement.n(); that
 * happens only in finalize(), so call() can run repeatedly on the same statement.
 */
public final class StaffQuery implements Callable {
    public final StaffDaoImpl dao;
    public final k0.o_2 statement;

    public StaffQuery(StaffDaoImpl dao, k0.o_2 statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor c = n0.b_2.b(this.dao.database, this.statement);
        try {
            // Map column names to cursor indices
            int columnIdId = n0.a_2.a("id", c);
            int columnIdType = n0.a_2.a("type", c);
            int columnIdKey = n0.a_2.a("key", c);
            int columnIdValue = n0.a_2.a("value", c);
            
            // The list is sized to the row count. An empty result gives an empty list, never null.
            ArrayList<Staff> staffList = new ArrayList<>(c.getCount());
            
            while (c.moveToNext()) {
                Staff staff = new Staff();
                staff.id = c.getInt(columnIdId);
                
                // Handle null values for type
                if (c.isNull(columnIdType)) {
                    staff.type = null;
                } else {
                    staff.type = c.getString(columnIdType);
                }
                
                // Handle null values for key
                if (c.isNull(columnIdKey)) {
                    staff.key = null;
                } else {
                    staff.key = c.getString(columnIdKey);
                }
                
                // Handle null values for value
                if (c.isNull(columnIdValue)) {
                    staff.value = null;
                } else {
                    staff.value = c.getString(columnIdValue);
                }
                
                staffList.add(staff);
            }
            return staffList;
        } finally {
            // The cursor is closed in finally, so it is released even if a getter throws partway
            // through a row.
            c.close();
        }
    }

    @Override
    public final void finalize() {
        this.statement.n();
    }
}
