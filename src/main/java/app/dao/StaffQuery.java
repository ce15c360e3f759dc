package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import com.mitavan.studentcc.models.Staff;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Turns every row of the statement into a Staff object. call() never touches statement.release(); that
 * happens only in finalize(), so call() can run repeatedly on the same statement.
 */
public final class StaffQuery implements Callable {
    public final StaffDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public StaffQuery(StaffDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        Cursor c = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Map column names to cursor indices
            int columnIdId = CursorUtil.getColumnIndexOrThrow(c, "id");
            int columnIdType = CursorUtil.getColumnIndexOrThrow(c, "type");
            int columnIdKey = CursorUtil.getColumnIndexOrThrow(c, "key");
            int columnIdValue = CursorUtil.getColumnIndexOrThrow(c, "value");
            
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
        this.statement.release();
    }
}
