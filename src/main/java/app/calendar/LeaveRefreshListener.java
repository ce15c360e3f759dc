/*
 * Serves the leave screen both as its swipe-to-refresh listener and as the RxJava callback for
 * loaded leaves, with index 1 taking the leave list and every other index taking an error. The
 * leave list is turned into LeaveApplication objects, stored as the fragment's history, and
 * searched for one leave to feature on the active card. The remaining leaves, newest first,
 * replace the adapter's items. All state lives in the fragment's fields and views, which this
 * class reads and writes directly.
 */
package app.calendar;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.LeaveApplication;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.ui.LeaveAdapter;
import io.reactivex.rxjava3.functions.Consumer;

import tk.fenrenix.vtopchennai.R;

public final class LeaveRefreshListener implements SwipeRefreshLayout.OnRefreshListener, Consumer {
    public final int index;
    public final LeaveFragment fragment;

    public LeaveRefreshListener(LeaveFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Only hostellers have leave data to reload; for anyone else the refresh spinner is simply
        // stopped.
        if (this.fragment.isHosteller) {
            this.fragment.loadLeaves();
        } else {
            this.fragment.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public final void accept(Object item) {
        switch (this.index) {
            case 1:
                List<Leave> leaves = (List) item;
                this.fragment.loadingIndicator.setVisibility(View.GONE);
                // swipeRefresh is checked for null before use, here and in the error path.
                if (this.fragment.swipeRefresh != null) {
                    this.fragment.swipeRefresh.setRefreshing(false);
                }
                if (!leaves.isEmpty()) {
                    ArrayList<LeaveApplication> apps = new ArrayList<>();
                    Iterator it = leaves.iterator();
                    // Each pass converts one Leave; once the iterator is exhausted, the block
                    // below runs all the post-processing and then breaks out of the loop.
                    while (true) {
                        if (!it.hasNext()) {
                            // historyItems keeps every converted leave, including the one later
                            // chosen as active.
                            this.fragment.historyItems = apps;
                            Date today = new Date();
                            // Parsed dates fall at midnight in the device's time zone, while today
                            // carries the current time of day.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            Iterator it2 = apps.iterator();
                            LeaveApplication active = null;
                            while (true) {
                                // The first leave that qualifies wins and later ones are not
                                // checked; leaves whose dates fail to parse are skipped.
                                if (it2.hasNext()) {
                                    LeaveApplication app = (LeaveApplication) it2.next();
                                    try {
                                        Date from = sdf.parse(app.getFromDate());
                                        Date to = sdf.parse(app.getToDate());
                                        if (from != null && to != null) {
                                            // A range covering today, with both ends inclusive,
                                            // makes a leave active straight away.
                                            if ((from.before(today) || from.equals(today)) && (to.after(today) || to.equals(today))) {
                                                active = app;
                                                break;
                                            }
                                            // Starts within 3 days, or ended within 3 days and not yet closed
                                            long fromDiff = (from.getTime() - today.getTime()) / 86400000;
                                            // fromDiff is reused for the days since the end; with
                                            // the end at midnight on the 10th and today at 15:00
                                            // that day, the gap is 0, so the leave still qualifies
                                            // unless it is LEAVE_CLOSED.
                                            if ((fromDiff >= 0 && fromDiff <= 3)
                                                    || (((fromDiff = (today.getTime() - to.getTime()) / 86400000) >= 0) && (fromDiff <= 3)
                                                    && app.getStatus() != LeaveApplication.Status.LEAVE_CLOSED)) {
                                                active = app;
                                                break;
                                            }
                                        }
                                    } catch (ParseException e) {
                                        // ignore
                                    }
                                } else {
                                    break;
                                }
                            }
                            java.util.ArrayList<LeaveApplication> history = this.fragment.historyItems;
                            java.util.ArrayList<LeaveApplication> filtered = new java.util.ArrayList<>();
                            for (LeaveApplication h : history) {
                                // Every history entry sharing the active leave's id is left out,
                                // so the featured leave does not also appear in the list.
                                if (active != null && h.getLeaveId().equals(active.getLeaveId())) continue;
                                filtered.add(h);
                            }

                            android.view.View cardToShow;
                            if (active != null) {
                                this.fragment.activeLeaveIdText.setText(active.getLeaveId());
                                this.fragment.activeTypeText.setText(active.getLeaveTypeDisplay());
                                this.fragment.activeDurationText.setText(active.getFromDate() + " to " + active.getToDate());
                                // A missing reason or place is shown as "--".
                                this.fragment.activeReasonText.setText(active.getReason() != null ? active.getReason() : "--");
                                this.fragment.activePlaceText.setText(active.getVisitPlace() != null ? active.getVisitPlace() : "--");
                                this.fragment.activeStatusChip.setText(active.getStatusDisplay());
                                
                                int colorRes;
                                // Each parsed status gets its own chip color; any other status
                                // falls back to gray_500.
                                switch (active.getStatus()) {
                                    case REQUEST_APPROVED: colorRes = R.color.green_500; break;
                                    case LEAVE_CLOSED: colorRes = R.color.green_700; break;
                                    case REQUEST_PENDING: colorRes = R.color.yellow_500; break;
                                    case REJECTED: colorRes = R.color.red_500; break;
                                    case REQUEST_CANCELLED: colorRes = R.color.gray_400; break;
                                    default: colorRes = R.color.gray_500; break;
                                }
                                this.fragment.activeStatusChip.setChipBackgroundColorResource(colorRes);
                                cardToShow = this.fragment.activeLeaveCard;
                            } else {
                                cardToShow = this.fragment.noActiveLeaveCard;
                            }
                            // Only the chosen card is made visible here; the other card's
                            // visibility is not changed.
                            cardToShow.setVisibility(View.VISIBLE);

                            // update history list with filtered items, newest first by the parsed
                            // start date (the stored text sorts by its day number)
                            filtered.sort(Comparator.comparing((LeaveApplication h) -> sdf.parse(h.getFromDate(), new ParsePosition(0)),
                                    Comparator.nullsLast(Comparator.reverseOrder())));
                            // In the sort above, the ParsePosition form of parse returns null
                            // instead of throwing, and nullsLast puts those entries after all
                            // dated ones. When nothing is left after filtering, the adapter keeps
                            // its previous items and the history toggle is not shown.
                            if (!filtered.isEmpty()) {
                                LeaveAdapter adapter = this.fragment.adapter;
                                adapter.items.clear();
                                adapter.items.addAll(filtered);
                                adapter.notifyDataSetChanged();
                                this.fragment.toggleHistoryButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        Leave l = (Leave) it.next();
                        String type = l.getLeaveType();
                        LeaveApplication.LeaveType parsedType;
                        if (type != null) {
                            // Matching is by substring on the trimmed upper-case text, checked in
                            // this order, so "HOME MEDICAL" becomes HOME_LEAVE; a null or
                            // unmatched type becomes OTHER.
                            String ut = type.toUpperCase().trim();
                            if (ut.contains("HOME")) {
                                parsedType = LeaveApplication.LeaveType.HOME_LEAVE;
                            } else if (ut.contains("OD") || ut.contains("ON DUTY")) {
                                parsedType = LeaveApplication.LeaveType.ON_DUTY;
                            } else if (ut.contains("MEDICAL")) {
                                parsedType = LeaveApplication.LeaveType.MEDICAL;
                            } else if (ut.contains("EMERGENCY")) {
                                parsedType = LeaveApplication.LeaveType.EMERGENCY;
                            } else {
                                parsedType = LeaveApplication.LeaveType.OTHER;
                            }
                        } else {
                            parsedType = LeaveApplication.LeaveType.OTHER;
                        }
                        
                        LeaveApplication.Status parsedStatus;
                        String sDisplay = l.getStatus();
                        if (sDisplay != null) {
                            // Statuses must match these names exactly; null or any other text
                            // becomes REQUEST_PENDING.
                            switch (sDisplay) {
                                case "REQUEST_APPROVED": parsedStatus = LeaveApplication.Status.REQUEST_APPROVED; break;
                                case "REJECTED": parsedStatus = LeaveApplication.Status.REJECTED; break;
                                case "REQUEST_CANCELLED": parsedStatus = LeaveApplication.Status.REQUEST_CANCELLED; break;
                                case "LEAVE_CLOSED": parsedStatus = LeaveApplication.Status.LEAVE_CLOSED; break;
                                default: parsedStatus = LeaveApplication.Status.REQUEST_PENDING; break;
                            }
                        } else {
                            parsedStatus = LeaveApplication.Status.REQUEST_PENDING;
                        }
                        
                        // The raw leave type text is kept next to the parsed enum value.
                        apps.add(new LeaveApplication(
                            l.getLeaveId(),
                            l.getFromDate(),
                            l.getToDate(),
                            parsedType,
                            l.getLeaveType(),
                            l.getReason(),
                            l.getVisitPlace(),
                            parsedStatus,
                            l.getRemarks()
                        ));
                    }
                } else {
                    // An empty result shows the empty layout and leaves the cards and history
                    // untouched.
                    this.fragment.emptyLayout.setVisibility(View.VISIBLE);
                }
                break;

            default:
                Throwable error = (Throwable) item;
                int reqId = LeaveFragment.DEFAULT_VALUE;
                // Errors hide both loading indicators, show the empty layout and raise a short
                // toast, so the screen does not stay in its loading state.
                Log.e("LeaveFragment", "Error loading from database", error);
                this.fragment.loadingIndicator.setVisibility(View.GONE);
                if (this.fragment.swipeRefresh != null) {
                    this.fragment.swipeRefresh.setRefreshing(false);
                }
                this.fragment.emptyLayout.setVisibility(View.VISIBLE);
                Toast.makeText(this.fragment.getContext(), "Error loading leave data", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
