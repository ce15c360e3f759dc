/*
 * Handles results and errors from the hostel screen's RxJava streams, with the index given at
 * construction choosing the branch. Branch 0 takes a mess menu error and, when messMenuMode is 0,
 * builds the shown day's menu from the helper's cached menus. Branches 1 and 2 take the observed
 * laundry schedule and its error. An empty schedule starts a one-shot query whose result and error
 * come back to new instances with indexes 3 and 4. All screen updates go through the fragment's
 * show methods.
 */
package app.calendar;

import android.util.Log;

import app.home.HostelFragment;

import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.mitavan.studentcc.helpers.HostelDataHelper.LaundryItem;
import com.mitavan.studentcc.helpers.HostelDataHelper.MenuEntry;
import com.mitavan.studentcc.helpers.MenuMapper;
import com.mitavan.studentcc.helpers.MultiCallback;
import com.mitavan.studentcc.models.LaundrySchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostelDataConsumer implements Consumer {
    public final int index;
    public final HostelFragment fragment;

    public HostelDataConsumer(HostelFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object item) {
        switch (this.index) {
            case 0: {
                Throwable error = (Throwable) item;
                int reqId = HostelFragment.requestId;
                error.getMessage();
                // Any mode other than 0 skips the fallback and shows an empty menu list.
                if (this.fragment.messMenuMode == 0) {
                    // Fall back to the menu bundled with the hostel data
                    HostelDataHelper helper = this.fragment.hostelDataHelper;
                    String block = this.fragment.block;
                    String gender = this.fragment.gender;
                    String messType = this.fragment.messType;
                    HashMap menus = helper.messMenus;
                    MenuEntry todayMenu;
                    // Leaving the labelled block with break found skips the null assignment below,
                    // so todayMenu keeps the matched entry; a missing key, a missing list, no
                    // matching day or any exception falls through and sets it to null.
                    found: {
                        try {
                            // The key is "M-" plus messType for gender "male" and "W-" plus
                            // messType for any other value; a null gender throws here and is
                            // caught below.
                            String key = (gender.equals("male") ? "M-" : "W-") + messType;
                            Objects.toString(menus.keySet());
                            JSONObject menu = (JSONObject) menus.get(key);
                            if (menu != null && menu.has("list")) {
                                JSONArray days = menu.getJSONArray("list");
                                // The shown day: today plus the fragment's day offset.
                                Calendar shown = Calendar.getInstance();
                                shown.add(Calendar.DATE, this.fragment.offset);
                                int dayOfWeek = shown.get(Calendar.DAY_OF_WEEK);
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
                                // subtracting 1 indexes this array; with offset 1 on a Saturday,
                                // add() rolls into Sunday and picks index 0.
                                String today = (new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
                                        "Friday", "Saturday"})[dayOfWeek - 1];
                                for (int i = 0; i < days.length(); i++) {
                                    JSONObject dayMenu = days.getJSONObject(i);
                                    String day = dayMenu.optString("Day", "");
                                    // Day names are compared ignoring case and only the first
                                    // match is used; absent meal fields become empty strings.
                                    if (today.equalsIgnoreCase(day)) {
                                        todayMenu = new MenuEntry();
                                        todayMenu.day = day;
                                        todayMenu.breakfast = dayMenu.optString("Breakfast", "");
                                        todayMenu.lunch = dayMenu.optString("Lunch", "");
                                        todayMenu.snacks = dayMenu.optString("Snacks", "");
                                        todayMenu.dinner = dayMenu.optString("Dinner", "");
                                        break found;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("HostelDataHelper", "Error parsing today's mess menu for block " + block, e);
                        }
                        todayMenu = null;
                    }
                    // The list holds at most one entry and stays empty when no menu for the shown
                    // day was found.
                    ArrayList<MenuEntry> menuList = new ArrayList<>();
                    if (todayMenu != null) {
                        menuList.add(todayMenu);
                    }
                    this.fragment.showMessMenu(menuList);
                } else {
                    this.fragment.showMessMenu(new ArrayList<>());
                }
                break;
            }
            case 1: {
                List laundryList = (List) item;
                int reqId2 = HostelFragment.requestId;
                // Results arriving after the fragment is detached are dropped, so no views are
                // touched then.
                if (this.fragment.isAdded()) {
                    if (!laundryList.isEmpty()) {
                        this.fragment.showLaundry(laundryList);
                    } else {
                        // Nothing observed yet, query today's laundry schedule directly
                        HostelDataHelper helper = this.fragment.hostelDataHelper;
                        String block = this.fragment.block;
                        String room = this.fragment.room;
                        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        Flowable<List<LaundrySchedule>> schedule = helper.repository.getLaundrySchedule(dayOfMonth, block, room);
                        Scheduler background = Schedulers.io();
                        // Rows are passed through MenuMapper with index 2 before delivery;
                        // firstElement below takes only the first emitted list, so this query ends
                        // in a single result or a single error.
                        Flowable<List> mapped = schedule.subscribeOn(background).map(new MenuMapper(helper, 2));
                        // Work runs on the background scheduler, and results are delivered on the
                        // main thread where branches 3 and 4 handle them.
                        // Success goes to branch 3, and failure falls into the default branch.
                        Disposable observer = mapped.doOnNext(new MultiCallback(3)).doOnError(new MultiCallback(4))
                                .subscribeOn(background).observeOn(AndroidSchedulers.mainThread()).firstElement()
                                .subscribe(new HostelDataConsumer(this.fragment, 3), new HostelDataConsumer(this.fragment, 4));
                        // The subscription is kept with the fragment's other subscriptions in its
                        // disposables.
                        this.fragment.disposables.add(observer);
                    }
                }
                break;
            }
            case 2: {
                Throwable err2 = (Throwable) item;
                int reqId3 = HostelFragment.requestId;
                // An error from the observed schedule is logged and the laundry card shows its
                // unavailable state.
                Log.e("HostelInfoFragment", "Error observing laundry schedule", err2);
                this.fragment.showLaundryUnavailable();
                break;
            }
            case 3: {
                List laundryList2 = (List) item;
                int reqId4 = HostelFragment.requestId;
                if (this.fragment.isAdded()) {
                    ArrayList<LaundryItem> items = new ArrayList<>();
                    // Only the first item is read, and its date is expected to be a plain
                    // day-of-month number.
                    if (!laundryList2.isEmpty()) {
                        LaundryItem first = (LaundryItem) laundryList2.get(0);
                        try {
                            // Example: date "18" on the 15th gives 3 and the text "Next laundry in
                            // 3 days"; "16" gives 1 and the singular "1 day".
                            int daysLeft = Integer.parseInt(first.date) - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                            // Zero or negative counts, such as a laundry today or a day number
                            // already passed this month, add nothing.
                            if (daysLeft > 0) {
                                LaundryItem next = new LaundryItem();
                                next.date = new StringBuilder("Next laundry in ").append(daysLeft).append(" day")
                                        .append(daysLeft != 1 ? "s" : "").toString();
                                next.room = "Room " + first.room;
                                items.add(next);
                            }
                        } catch (NumberFormatException e) {
                            // date is not a day number, nothing to show
                        }
                    }
                    // With no upcoming laundry, an empty schedule or an unparsable date, the
                    // unavailable state is shown instead of an empty list.
                    if (items.isEmpty()) {
                        this.fragment.showLaundryUnavailable();
                    } else {
                        this.fragment.showLaundry(items);
                    }
                }
                break;
            }
            default: {
                Throwable err3 = (Throwable) item;
                int reqId5 = HostelFragment.requestId;
                // Errors from the one-shot query end in the same unavailable state as an
                // observation error.
                this.fragment.showLaundryUnavailable();
                break;
            }
        }
    }
}
