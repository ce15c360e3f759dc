/*
 * Checks the hostel and announcement queries as the screens read them: each test inserts rows from
 * the static builders, reads them back through one DAO and asserts order, filtering, replacement
 * or read counts. The last test checks that clearing the database empties tables that belong to
 * two different DAOs.
 */
package com.mitavan.studentcc.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitavan.studentcc.models.LaundrySchedule;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.MessExpense;
import com.mitavan.studentcc.models.MessMenu;
import com.mitavan.studentcc.models.Spotlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

/** Leave, mess menu, laundry, expenses and spotlight as the screens read them, and clearing every table. */
@RunWith(RobolectricTestRunner.class)
public class HostelAndSpotlightTest extends DbTestBase {

    static Leave leave(String id, String from, String status) {
        Leave l = new Leave();
        l.leaveId = id;
        l.fromDate = from;
        l.status = status;
        return l;
    }

    static LaundrySchedule laundry(String block, String date, String room) {
        LaundrySchedule s = new LaundrySchedule();
        s.block = block;
        s.date = date;
        s.roomNumber = room;
        return s;
    }

    static MessExpense expense(long date, double amount) {
        MessExpense e = new MessExpense();
        e.date = date;
        e.amount = amount;
        return e;
    }

    static Spotlight spotlight(String text, Boolean isRead, int signature) {
        Spotlight s = new Spotlight();
        s.announcement = text;
        s.isRead = isRead;
        s.signature = signature;
        return s;
    }

    @Test
    public void leavesAreNewestFirstAndReplacedById() {
        run(db.leaveDao().insertAll(Arrays.asList(leave("L1", "2024-01-05", "Pending"), leave("L2", "2024-03-01", "Approved"))));
        // Reinserting L1 with status Approved is expected to replace the Pending row, so there are
        // still two rows in all.
        run(db.leaveDao().insertAll(Arrays.asList(leave("L1", "2024-01-05", "Approved"))));
        List<Leave> leaves = get(db.leaveDao().getAll());
        assertEquals(2, leaves.size());
        // L2 has the later fromDate, so it is expected first.
        assertEquals("L2", leaves.get(0).leaveId);
        assertEquals("Approved", leaves.get(1).status);
    }

    @Test
    public void messMenuIsOrderedByWeekdayAndFilteredByType() {
        run(db.messMenuDao().insertAll(new ArrayList<>(Arrays.asList(new MessMenu("Veg", "Sunday", "a", "b", "c", "d"),
                new MessMenu("Veg", "Monday", "e", "f", "g", "h"), new MessMenu("NonVeg", "Monday", "i", "j", "k", "l")))));
        List<MessMenu> veg = get(db.messMenuDao().getByMessType("Veg"));
        // Sunday was inserted first but Monday is expected first, and the type filter leaves out
        // the NonVeg Monday row.
        assertEquals(Arrays.asList("Monday", "Sunday"), Arrays.asList(veg.get(0).day, veg.get(1).day));
        MessMenu monday = get(db.messMenuDao().getByMessTypeAndDay("NonVeg", "Monday"));
        // The third constructor argument, i, is read back as the breakfast column.
        assertEquals("i", monday.breakfast);
    }

    @Test
    public void laundryIsOrderedByDayNumberAndNextSlotMatchesRoom() {
        run(db.laundryScheduleDao().insertAll(new ArrayList<>(Arrays.asList(laundry("A", "12", "101-110"),
                laundry("A", "3", "101-110"), laundry("A", "20", "201-210"), laundry("B", "5", "101-110")))));
        List<LaundrySchedule> a = get(db.laundryScheduleDao().getByBlock("A"));
        // Dates are strings, and text order would give 12, 20, 3, so the expected 3, 12, 20 shows
        // a numeric sort.
        assertEquals(Arrays.asList("3", "12", "20"), Arrays.asList(a.get(0).date, a.get(1).date, a.get(2).date));
        // From day 5 in block A, room 101-110, the next row is 12: 3 is earlier, 20 is for another
        // room and the 5 is in block B. blockingFirst takes only the first emitted list, because
        // this query is a stream rather than a Single.
        List<LaundrySchedule> next = (List<LaundrySchedule>) db.laundryScheduleDao().getNextByBlockAndRoom(5, "A", "101-110")
                .subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("12", next.get(0).date);
    }

    @Test
    public void expensesBetweenAreInclusiveAndNewestFirst() {
        for (MessExpense e : Arrays.asList(expense(100, 1), expense(200, 2), expense(300, 3))) {
            run(db.messExpenseDao().insert(e));
        }
        // Both bounds are included, so 100 and 200 come back and 300 does not, with 200 expected
        // first.
        List<MessExpense> rows = get(db.messExpenseDao().getExpensesBetween(100, 200));
        assertEquals(2, rows.size());
        assertEquals(200, rows.get(0).date);
    }

    @Test
    public void spotlightUnreadCountDropsAfterMarkAllAsRead() {
        run(db.spotlightDao().insertAll(Arrays.asList(spotlight("a", false, 1), spotlight("b", true, 2), spotlight("c", null, 3))));
        // Only the explicit false counts as unread; true counts as read and the null row counts as
        // neither.
        assertEquals(Integer.valueOf(1), get(db.spotlightDao().countUnread()));
        run(db.spotlightDao().markAllAsRead());
        assertEquals(Integer.valueOf(0), get(db.spotlightDao().countUnread()));
        List<Spotlight> read = get(db.spotlightDao().getReadSignatures());
        // a and b are now read, and c, with a null flag, is left out, which gives 2.
        assertEquals(2, read.size());
    }

    @Test
    public void clearAllTablesEmptiesEveryTable() {
        run(db.leaveDao().insertAll(Arrays.asList(leave("L1", "2024-01-05", "Pending"))));
        run(db.coursesDao().insertCourses(Arrays.asList(CourseQueriesTest.course(1, "CSE101", "Algorithms"))));
        // The Runnable overload runs clearAllTables on the io scheduler, off the main thread, as
        // Room requires for this call.
        run(db::clearAllTables);
        assertTrue(((List<?>) get(db.leaveDao().getAll())).isEmpty());
        assertTrue(((List<?>) get(db.coursesDao().getCourses())).isEmpty());
    }
}
