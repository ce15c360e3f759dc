/*
 * Routes the results of the hostel info screen's asynchronous work to a HostelInfoFragment,
 * choosing the handling by the kind number fixed at construction. Kind 0 turns a failure into a
 * mess-menu display built from the helper's cached menus. Kind 1 shows laundry entries or, when
 * there are none, starts a new schedule load whose results come back through kinds 3 and 4 of this
 * same class. Kind 2 logs and hides laundry, kind 3 turns the first scheduled entry into a
 * countdown, and any other kind hides laundry.
 */
package app.screens;

import android.util.Log;

import app.core.HostelDataHelper;
import app.core.MessMenuMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultCallback implements h9.d_2 {
    /**
     * Selects the branch of accept: 0 to 3 have their own handling, and any other value falls to
     * the default branch.
     */
    public final int kind;
    public final HostelInfoFragment fragment;

    public ResultCallback(HostelInfoFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Kinds 0, 2 and the default cast the value to Throwable and kinds 1 and 3 to List, so a value
     * of the other type throws ClassCastException at the cast.
     */
    @Override
    public final void accept(Object value) {
        // Stays null unless an entry for today is found, so the kind 0 list ends up with either
        // one item or none.
        HostelDataHelper.MessMenuItem todayMenu = null;
        switch (this.kind) {
            case 0: {
                HostelInfoFragment hostelFragment = this.fragment;
                Throwable error = (Throwable) value;
                int requestCode = HostelInfoFragment.requestCode;
                error.getMessage();
                // Only menu type 0 gets a lookup; any other type shows an empty menu.
                if (hostelFragment.menuType == 0) {
                    HostelDataHelper hostelDataHelper = hostelFragment.dataHelper;
                    String block = hostelFragment.block;
                    String gender = hostelFragment.gender;
                    String hostelNumber = hostelFragment.hostelNumber;
                    HashMap<String, JSONObject> menuByKey = hostelDataHelper.menuByKey;
                    try {
                        // Any gender other than exactly "male" maps to the "W-" prefix, so "male"
                        // with hostel number "3" gives the key "M-3"; a null gender throws inside
                        // the try and ends in the logged empty menu.
                        String key = (gender.equals("male") ? "M-" : "W-") + hostelNumber;
                        Objects.toString(menuByKey.keySet());
                        JSONObject messData = menuByKey.get(key);
                        if (messData != null && messData.has("list")) {
                            JSONArray dailyArr = messData.getJSONArray("list");
                            // Calendar.get(7) is DAY_OF_WEEK, running from 1 for Sunday to 7 for
                            // Saturday, so subtracting 1 indexes this array; on a Wednesday it
                            // yields 4, index 3, "Wednesday".
                            String today = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[(Calendar.getInstance().get(7) - 1)];
                            for (int dayIndex = 0; dayIndex < dailyArr.length(); dayIndex++) {
                                JSONObject dailyObj = dailyArr.getJSONObject(dayIndex);
                                String dayName = dailyObj.optString("Day", "");
                                // Day names match case-insensitively and the first match wins
                                // because of the break; missing meal fields become empty strings.
                                if (today.equalsIgnoreCase(dayName)) {
                                    HostelDataHelper.MessMenuItem menuItem = new HostelDataHelper.MessMenuItem();
                                    menuItem.day = dayName;
                                    menuItem.breakfast = dailyObj.optString("Breakfast", "");
                                    menuItem.lunch = dailyObj.optString("Lunch", "");
                                    menuItem.snacks = dailyObj.optString("Snacks", "");
                                    menuItem.dinner = dailyObj.optString("Dinner", "");
                                    todayMenu = menuItem;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // todayMenu is only assigned after every field is read, so a parsing
                        // failure leaves it null and the screen still gets an empty list.
                        Log.e("HostelDataHelper", "Error parsing today's mess menu for block " + block, e);
                    }
                    ArrayList<HostelDataHelper.MessMenuItem> menuList = new ArrayList<>();
                    if (todayMenu != null) {
                        menuList.add(todayMenu);
                    }
                    hostelFragment.showMessMenu(menuList);
                    return;
                }
                hostelFragment.showMessMenu(new ArrayList());
                return;
            }
            case 1: {
                HostelInfoFragment hostelFragment = this.fragment;
                List items = (List) value;
                int requestCode = HostelInfoFragment.requestCode;
                // Results arriving after the fragment is detached are dropped so no view is
                // touched.
                if (!hostelFragment.isAdded()) {
                    return;
                }
                if (!items.isEmpty()) {
                    hostelFragment.showLaundry(items);
                } else {
                    // No entries yet: load today's laundry schedule and report it back through kinds 3 and 4
                    HostelDataHelper hostelDataHelper = hostelFragment.dataHelper;
                    String block = hostelFragment.block;
                    String hostelType = hostelFragment.hostelType;
                    // Calendar.get(5) is DAY_OF_MONTH, so the query uses today's day number
                    // together with the fragment's block and hostel type.
                    e9.d_2 laundrySource = hostelDataHelper.repository.getLaundrySchedule(Calendar.getInstance().get(5), block, hostelType);
                    n9.h_2 laundryChain = new n9.c_2<>(new n9.c_2<>(new n9.g_2<>(laundrySource.e(z9.a_2.b), new MessMenuMapper(hostelDataHelper, 2)), new ErrorHandler(3), j9.a_2.d), j9.a_2.d, new ErrorHandler(4)).e(z9.a_2.b).b(d9.b_2.a());
                    e9.g_2 laundryStream = new n9.d_2<>(laundryChain);
                    o9.a_2 laundryObserver = new o9.a_2<>(new ResultCallback(hostelFragment, 3), new ResultCallback(hostelFragment, 4));
                    laundryStream.a(laundryObserver);
                    hostelFragment.disposables.b(laundryObserver);
                }
                return;
            }
            case 2: {
                HostelInfoFragment hostelFragment = this.fragment;
                Throwable error = (Throwable) value;
                int requestCode = HostelInfoFragment.requestCode;
                Log.e("HostelInfoFragment", "Error observing laundry schedule", error);
                hostelFragment.hideLaundry();
                return;
            }
            case 3: {
                HostelInfoFragment hostelFragment = this.fragment;
                List items = (List) value;
                int requestCode = HostelInfoFragment.requestCode;
                if (!hostelFragment.isAdded()) {
                    return;
                }
                ArrayList<HostelDataHelper.LaundryItem> laundryList = new ArrayList<>();
                if (!items.isEmpty()) {
                    HostelDataHelper.LaundryItem firstItem = (HostelDataHelper.LaundryItem) items.get(0);
                    try {
                        // Only the first item is used, and its date must be a plain day-of-month
                        // number; a non-numeric date throws NumberFormatException, which is
                        // swallowed so the section gets hidden.
                        int targetDay = Integer.parseInt(firstItem.date);
                        int todayDay = Calendar.getInstance().get(5);
                        // Only day numbers are compared: a date of 20 with today the 17th gives 3
                        // and "Next laundry in 3 days", a gap of 1 gives "1 day", and zero, a past
                        // day or a day in next month (2 when today is the 28th, giving -26) adds
                        // nothing.
                        int daysRemaining = targetDay - todayDay;
                        if (daysRemaining > 0) {
                            HostelDataHelper.LaundryItem nextLaundry = new HostelDataHelper.LaundryItem();
                            nextLaundry.date = "Next laundry in " + daysRemaining + " day" + (daysRemaining != 1 ? "s" : "");
                            nextLaundry.room = "Room " + firstItem.room;
                            laundryList.add(nextLaundry);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                // An empty result, whether from no items, a non-positive gap or a bad date, hides
                // the section.
                if (laundryList.isEmpty()) {
                    hostelFragment.hideLaundry();
                } else {
                    hostelFragment.showLaundry(laundryList);
                }
                return;
            }
            default: {
                HostelInfoFragment hostelFragment = this.fragment;
                Throwable error = (Throwable) value;
                int requestCode = HostelInfoFragment.requestCode;
                // Kind 4 and any unexpected kind land here and only hide the laundry section.
                hostelFragment.hideLaundry();
                return;
            }
        }
    }
}
