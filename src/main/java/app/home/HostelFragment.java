package app.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.LaundrySchedule;
import com.mitavan.studentcc.models.MessMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.HostelDataConsumer;
import app.calendar.NavClickListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tk.fenrenix.vtopchennai.R;

/**
 * The Hostel tab: the mess menu of the shown day (today plus offset, stepped by the arrow buttons)
 * and the laundry day of the student's block and room, with links to the leave history and the
 * mess expense tracker (NavClickListener). Results arrive through HostelDataConsumer: a failed
 * menu query falls back to the menu bundled with the hostel data, an empty laundry query falls
 * back to the next scheduled laundry day.
 */
public class HostelFragment extends Fragment {
    /** Read (and ignored) by the callbacks as a class-initialisation touch. */
    public static final int requestId = 0;
    public static final int INIT = 0;

    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** Days from today of the shown menu. */
    public int offset;
    /** 0 lets a failed menu query fall back to the bundled menu; any other value shows none. */
    public int messMenuMode;
    public HostelDataHelper hostelDataHelper;
    public String block = "";
    public String gender = "";
    public String messType = "";
    public String room = "";
    public final CompositeDisposable disposables = new CompositeDisposable();

    private View root;
    private boolean dataRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_hostel_info, container, false);
        hostelDataHelper = HostelDataHelper.getInstance(requireContext());
        SharedPreferences prefs = AppHelper.getCredentialPrefs(requireContext());
        if (prefs != null) {
            block = prefs.getString("hostel_block", "");
            gender = prefs.getString("gender", "");
            messType = prefs.getString("mess_type", "");
            room = prefs.getString("room_number", "");
        }

        root.findViewById(R.id.button_previous_day).setOnClickListener(new NavClickListener(this, 0));
        root.findViewById(R.id.button_next_day).setOnClickListener(new NavClickListener(this, 1));
        root.findViewById(R.id.card_leave).setOnClickListener(new NavClickListener(this, 2));
        root.findViewById(R.id.card_mess_tracker).setOnClickListener(new NavClickListener(this, 3));

        // Tab content stays clear of the status bar and of the bottom navigation.
        AppHelper.padForInsets(this, root);
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), (key, result) -> refresh());

        // A refresh that stores new hostel data shows it here.
        hostelDataHelper.listener = this::refresh;
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        hostelDataHelper.listener = null;
        dataRequested = false;
    }

    /** Asks the helper for the hostel data once per view when the database has none to show. */
    public final void requestData() {
        if (!dataRequested) {
            dataRequested = true;
            hostelDataHelper.refreshData();
        }
    }

    /** Reloads the menu of the shown day and today's laundry. */
    public final void refresh() {
        if (root == null) {
            return;
        }
        disposables.clear();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        String dayName = DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1];
        TextView dayView = root.findViewById(R.id.text_view_day);
        dayView.setText(offset == 0 ? getString(R.string.today) : dayName);

        AppDatabase db = AppDatabase.getInstance(requireContext());
        disposables.add(db.messMenuDao().getByMessTypeAndDay((gender.equals("male") ? "M-" : "W-") + messType, dayName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(menu -> {
                    MessMenu messMenu = (MessMenu) menu;
                    HostelDataHelper.MenuEntry entry = new HostelDataHelper.MenuEntry();
                    entry.day = messMenu.getDay();
                    entry.breakfast = messMenu.getBreakfast();
                    entry.lunch = messMenu.getLunch();
                    entry.snacks = messMenu.getSnacks();
                    entry.dinner = messMenu.getDinner();
                    ArrayList<HostelDataHelper.MenuEntry> entries = new ArrayList<>();
                    entries.add(entry);
                    showMessMenu(entries);
                }, error -> {
                    if (hostelDataHelper.messMenus.isEmpty()) requestData();
                    new HostelDataConsumer(this, 0).accept(error);
                }));

        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        disposables.add(db.laundryScheduleDao().getByBlockDateAndRoom(block, today, room)
                .map(rows -> {
                    ArrayList<HostelDataHelper.LaundryItem> items = new ArrayList<>();
                    for (Object row : (List<?>) rows) {
                        LaundrySchedule schedule = (LaundrySchedule) row;
                        HostelDataHelper.LaundryItem item = new HostelDataHelper.LaundryItem();
                        item.date = getString(R.string.laundry_today);
                        item.room = "Room " + schedule.roomNumber;
                        items.add(item);
                    }
                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HostelDataConsumer(this, 1)::accept, new HostelDataConsumer(this, 2)::accept));
    }

    /** Shows the first menu entry, or "not available" for an empty list. */
    public final void showMessMenu(List<HostelDataHelper.MenuEntry> menu) {
        if (root == null) {
            return;
        }
        String unavailable = getString(R.string.not_available);
        HostelDataHelper.MenuEntry entry = menu.isEmpty() ? null : menu.get(0);
        ((TextView) root.findViewById(R.id.text_view_breakfast)).setText(entry != null ? entry.breakfast : unavailable);
        ((TextView) root.findViewById(R.id.text_view_lunch)).setText(entry != null ? entry.lunch : unavailable);
        ((TextView) root.findViewById(R.id.text_view_snacks)).setText(entry != null ? entry.snacks : unavailable);
        ((TextView) root.findViewById(R.id.text_view_dinner)).setText(entry != null ? entry.dinner : unavailable);
    }

    /** Shows the first laundry item: its date line and room. */
    public final void showLaundry(List<?> laundry) {
        if (root == null || laundry.isEmpty()) {
            return;
        }
        HostelDataHelper.LaundryItem item = (HostelDataHelper.LaundryItem) laundry.get(0);
        ((TextView) root.findViewById(R.id.text_view_laundry)).setText(item.date + "\n" + item.room);
    }

    public final void showLaundryUnavailable() {
        if (root == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.text_view_laundry)).setText(R.string.laundry_unavailable);
        requestData();
    }
}
