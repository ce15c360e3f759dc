package app.dao;

import android.database.Cursor;

import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class MarkListQuery implements Callable<List<Mark>> {
    public final MarksDaoImpl database;
    public final i1.l query;

    public MarkListQuery(MarksDaoImpl database, i1.l query) {
        this.database = database;
        this.query = query;
    }

    @Override
    public List<Mark> call() {
        Cursor cursor = l1.b_2.b(database.database, query);
        try {
            // Positions are looked up from column names once, before the loop. Every row then
            // reuses them, and column order in the query does not matter here.
            int i = l1.a_2.a("id", cursor);
            int i2 = l1.a_2.a("course_id", cursor);
            int i3 = l1.a_2.a("title", cursor);
            int i4 = l1.a_2.a("score", cursor);
            int i5 = l1.a_2.a("max_score", cursor);
            int i6 = l1.a_2.a("weightage", cursor);
            int i7 = l1.a_2.a("max_weightage", cursor);
            int i8 = l1.a_2.a("average", cursor);
            int i9 = l1.a_2.a("status", cursor);
            int i10 = l1.a_2.a("is_read", cursor);
            int i11 = l1.a_2.a("signature", cursor);
            // Sized to the row count so the list does not grow while it fills.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Mark mark = new Mark();
                // Only id is read without a null check. Every other field can come back null.
                mark.id = cursor.getInt(i);
                mark.courseId = cursor.isNull(i2) ? null : cursor.getInt(i2);
                mark.title = cursor.isNull(i3) ? null : cursor.getString(i3);
                mark.score = cursor.isNull(i4) ? null : cursor.getDouble(i4);
                mark.maxScore = cursor.isNull(i5) ? null : cursor.getDouble(i5);
                mark.weightage = cursor.isNull(i6) ? null : cursor.getDouble(i6);
                mark.maxWeightage = cursor.isNull(i7) ? null : cursor.getDouble(i7);
                mark.average = cursor.isNull(i8) ? null : cursor.getDouble(i8);
                mark.status = cursor.isNull(i9) ? null : cursor.getString(i9);
                // is_read is stored as an integer. NULL stays null, 0 becomes false and any other
                // value, such as 2, becomes true.
                Integer valueOf = cursor.isNull(i10) ? null : cursor.getInt(i10);
                mark.isRead = valueOf == null ? null : valueOf != 0;
                mark.signature = cursor.isNull(i11) ? null : cursor.getInt(i11);
                arrayList.add(mark);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * query.j() runs only on garbage-collector finalization, not after call().
     */
    public void finalize() {
        this.query.j();
    }
}
