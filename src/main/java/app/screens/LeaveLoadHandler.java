/*
 * Receives the result of LeaveFragment's database load and draws it, and also acts as the
 * swipe-to-refresh listener. For action 0 it converts each Leave row into a LeaveApplication and
 * picks at most one leave for the active card. Every other leave goes into the history adapter.
 * Any other action treats the value as a load error. All state lives in the given LeaveFragment,
 * whose views loadLeaves has already hidden, so this class only makes the relevant ones visible.
 */
package app.screens;

import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.marks.LeaveAdapter;

import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.LeaveApplication;

import h9.d_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public final class LeaveLoadHandler implements d_2, SwipeRefreshLayout.OnRefreshListener {
    public final int action;
    public final LeaveFragment fragment;

    @Override
    public final void onRefresh() {
        // Non-hostellers never reach the database; the spinner is stopped so the swipe does not
        // keep spinning.
        if (this.fragment.isHosteller) {
            this.fragment.loadLeaves();
        } else {
            this.fragment.refreshLayout.setRefreshing(false);
        }
    }

    public LeaveLoadHandler(LeaveFragment leaveFragment, int value) {
        this.action = value;
        this.fragment = leaveFragment;
    }

    @Override
    public final void accept(Object obj) {
        int action = this.action;
        int i = 0;
        if (action == 0) {
            List<Leave> list = (List<Leave>) obj;
            LeaveFragment leaveFragment = this.fragment;
            // 8 is View.GONE, and the 0 passed to setVisibility below is View.VISIBLE.
            leaveFragment.loadingIndicator.setVisibility(8);
            LeaveFragment leaveFragment2 = this.fragment;
            if (leaveFragment2.refreshLayout != null) {
                leaveFragment2.refreshLayout.setRefreshing(false);
            }
            // With no rows only the empty layout appears: the cards and history stay hidden from
            // loadLeaves, and leaveApplications keeps its previous list because the return comes
            // before it is replaced.
            if (list.isEmpty()) {
                this.fragment.emptyLayout.setVisibility(0);
                return;
            }
            ArrayList arrayList = new ArrayList();
            for (Leave leave : list) {
                String leaveType = leave.getLeaveType();
                LeaveApplication.LeaveType leaveType2 = LeaveApplication.LeaveType.OTHER;
                if (leaveType != null) {
                    // Checks run in order on the upper-cased, trimmed text and the first match
                    // wins: "Home / Medical" becomes HOME_LEAVE, "On Duty" becomes ON_DUTY, and
                    // null or unmatched text stays OTHER. The raw text is still passed on for
                    // display.
                    String upperCase = leaveType.toUpperCase().trim();
                    if (upperCase.contains("HOME")) {
                        leaveType2 = LeaveApplication.LeaveType.HOME_LEAVE;
                    } else if (upperCase.contains("OD") || upperCase.contains("ON DUTY")) {
                        leaveType2 = LeaveApplication.LeaveType.ON_DUTY;
                    } else if (upperCase.contains("MEDICAL")) {
                        leaveType2 = LeaveApplication.LeaveType.MEDICAL;
                    } else if (upperCase.contains("EMERGENCY")) {
                        leaveType2 = LeaveApplication.LeaveType.EMERGENCY;
                    }
                }
                // Status matching is exact and case-sensitive, so null or any string not listed
                // leaves REQUEST_PENDING.
                LeaveApplication.Status status = LeaveApplication.Status.REQUEST_PENDING;
                String status2 = leave.getStatus();
                if (status2 != null) {
                    switch (status2) {
                        case "REJECTED":
                            status = LeaveApplication.Status.REJECTED;
                            break;
                        case "REQUEST_CANCELLED":
                            status = LeaveApplication.Status.REQUEST_CANCELLED;
                            break;
                        case "REQUEST_APPROVED":
                            status = LeaveApplication.Status.REQUEST_APPROVED;
                            break;
                        case "LEAVE_CLOSED":
                            status = LeaveApplication.Status.LEAVE_CLOSED;
                            break;
                    }
                }
                arrayList.add(new LeaveApplication(leave.getLeaveId(), leave.getFromDate(), leave.getToDate(), leaveType2, leave.getLeaveType(), leave.getReason(), leave.getVisitPlace(), status, leave.getRemarks()));
            }
            this.fragment.leaveApplications = arrayList;
            Date date = new Date();
            // Dates use the dd-MMM-yyyy pattern with English month names and parse to midnight in
            // the default time zone, while the comparison time is the current moment.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Iterator it = arrayList.iterator();
            LeaveApplication leaveApplication = null;
            // An ongoing leave, one starting within 3 days, or one ended within 3 days and not closed is shown as active
            while (it.hasNext()) {
                // The first leave in DAO order that qualifies is chosen, and a date that fails to
                // parse skips only that leave.
                LeaveApplication leaveApplication2 = (LeaveApplication) it.next();
                try {
                    Date parse = simpleDateFormat.parse(leaveApplication2.getFromDate());
                    Date parse2 = simpleDateFormat.parse(leaveApplication2.getToDate());
                    if (parse == null || parse2 == null) {
                        continue;
                    }
                    // A leave whose range contains the current moment skips the inner tests and is
                    // chosen whatever its status; the tests below run only for other leaves.
                    if ((!parse.before(date) && !parse.equals(date)) || (!parse2.after(date) && !parse2.equals(date))) {
                        // Dividing by 86400000 ms truncates toward zero: a start 36 hours ahead
                        // gives 1 and qualifies, while 4.5 days ahead gives 4 and falls to the end
                        // check, whose negative result skips it.
                        long daysUntilStart = (parse.getTime() - date.getTime()) / 86400000;
                        if (daysUntilStart < 0 || daysUntilStart > 3) {
                            // Because the to date parses as midnight, a leave ending today gives 0
                            // later that day. One that ended 2.5 days ago gives 2 and is chosen
                            // unless LEAVE_CLOSED.
                            long daysSinceEnd = (date.getTime() - parse2.getTime()) / 86400000;
                            if (daysSinceEnd < 0 || daysSinceEnd > 3 || leaveApplication2.getStatus() == LeaveApplication.Status.LEAVE_CLOSED) {
                                continue;
                            }
                        }
                    }
                    leaveApplication = leaveApplication2;
                    break;
                } catch (ParseException ignored) {
                }
            }
            // History holds every converted leave except the chosen one, matched by leave id; with
            // nothing chosen, every leave goes to history.
            ArrayList arrayList2 = this.fragment.leaveApplications;
            ArrayList arrayList3 = new ArrayList();
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                LeaveApplication leaveApplication3 = (LeaveApplication) it2.next();
                if (leaveApplication == null || !leaveApplication3.getLeaveId().equals(leaveApplication.getLeaveId())) {
                    arrayList3.add(leaveApplication3);
                }
            }
            if (leaveApplication != null) {
                this.fragment.activeLeaveIdText.setText(leaveApplication.getLeaveId());
                this.fragment.activeTypeText.setText(leaveApplication.getLeaveTypeDisplay());
                this.fragment.activeDurationText.setText(leaveApplication.getFromDate() + " to " + leaveApplication.getToDate());
                this.fragment.activeReasonText.setText(leaveApplication.getReason() != null ? leaveApplication.getReason() : "--");
                this.fragment.activePlaceText.setText(leaveApplication.getVisitPlace() != null ? leaveApplication.getVisitPlace() : "--");
                this.fragment.activeStatusChip.setText(leaveApplication.getStatusDisplay());
                // The chip colour follows the status: approved and closed in two greens, pending
                // yellow, cancelled grey and rejected red.
                switch (leaveApplication.getStatus()) {
                    case REQUEST_APPROVED:
                        i = R.color.green_500;
                        break;
                    case LEAVE_CLOSED:
                        i = R.color.green_700;
                        break;
                    case REQUEST_PENDING:
                        i = R.color.yellow_500;
                        break;
                    case REQUEST_CANCELLED:
                        i = R.color.gray_400;
                        break;
                    case REJECTED:
                        i = R.color.red_500;
                        break;
                    default:
                        i = R.color.gray_500;
                        break;
                }
                this.fragment.activeStatusChip.setChipBackgroundColorResource(i);
                this.fragment.activeLeaveCard.setVisibility(0);
            } else {
                this.fragment.noActiveLeaveCard.setVisibility(0);
            }
            // When the only leave is the active one, the toggle button stays hidden and the
            // adapter keeps what it held before.
            if (arrayList3.isEmpty()) {
                return;
            }
            LeaveAdapter leaveAdapter = this.fragment.historyAdapter;
            // The adapter's items are replaced in place and the whole list is redrawn;
            // historyLayout is not made visible here.
            leaveAdapter.items.clear();
            leaveAdapter.items.addAll(arrayList3);
            leaveAdapter.notifyDataSetChanged();
            this.fragment.toggleHistoryButton.setVisibility(0);
            return;
        }
        // Every action other than 0 comes here, so the value is taken as a Throwable. The screen
        // is left with only the empty layout and a short toast.
        Throwable th = (Throwable) obj;
        LeaveFragment leaveFragment3 = this.fragment;
        int i3 = LeaveFragment.DEFAULT_MODE;
        leaveFragment3.getClass();
        Log.e("LeaveFragment", "Error loading from database", th);
        this.fragment.loadingIndicator.setVisibility(8);
        LeaveFragment leaveFragment4 = this.fragment;
        if (leaveFragment4.refreshLayout != null) {
            leaveFragment4.refreshLayout.setRefreshing(false);
        }
        this.fragment.emptyLayout.setVisibility(0);
        Toast.makeText(this.fragment.getContext(), "Error loading leave data", 0).show();
    }
}
