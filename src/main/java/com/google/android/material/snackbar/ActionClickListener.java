/*
 * Routes a click to one of several unrelated actions chosen by the kind fixed at construction,
 * casting target and data to the types that branch expects. Most branches work directly on the
 * main thread: they open dialogs or a bottom sheet, start activities, move an adapter's selection
 * or write a preference. Only kind 8 loads data off the main thread, zipping two RxJava sources on
 * the io scheduler and delivering the pair back on the main thread. Kinds 0 to 10 each have a
 * branch; any other value reaches the default branch.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.InAppMessagesActivity;
import com.mitavan.studentcc.activities.WebViewActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.FacultyFavorites;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.EventHubEvent;
import com.mitavan.studentcc.models.Faculty;
import com.mitavan.studentcc.models.InAppMessage;

import app.listeners.InAppMessagesRefreshListener;

import app.ui.AnnouncementAdapter;
import app.ui.ClubAdapter;
import app.ui.CourseDetailsCallback;
import app.ui.DialogChoiceClickListener;
import app.ui.DialogDismissListener;
import app.ui.EventHubAdapter;
import app.ui.FacultyListAdapter;
import app.ui.InAppMessagesAdapter;
import app.ui.ItemAdapter;
import app.ui.ReviewLoadClickListener;
import app.ui.ScheduleTask;
import app.ui.StatisticsSharingAdapter;
import app.ui.TimetableAdapter;
import app.ui.WidgetPickerClickListener;

import android.util.Pair;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.calendar.EventsFragment;
import app.calendar.SessionMonitor;
import app.home.SettingsFragment;

import tk.fenrenix.vtopchennai.R;

/**
 * Click listener shared by several views; {@code kind} selects the action and how
 * {@code target} and {@code data} are interpreted.
 */
public final class ActionClickListener implements View.OnClickListener
{

	/**
	 * Picks the branch in onClick. target and data have no single type: each branch casts them, so
	 * a pair that does not match its kind fails with ClassCastException at click time, not at
	 * construction.
	 */
	public final int kind;
	public final Object target;
	public final Object data;

	public ActionClickListener(int kind, Object target, Object data)
	{
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
	public final void onClick(View v)
	{
        switch (kind)
        {
        case 10:
            View view = (View) target;
            SharedPreferences sharedPreferences = (SharedPreferences) data;
            // The fade lasts 250 ms and only its end action sets GONE, so the view keeps its space
            // while fading; the preference is written at once, before the fade ends.
            ViewPropertyAnimator viewAnimator = view.animate().alpha(0.0f).setDuration(250);
            viewAnimator.withEndAction(() -> view.setVisibility(View.GONE));
            sharedPreferences.edit().putBoolean("widget_prompt_dismissed", true).apply();
            break;
        case 8:
            TimetableAdapter.TimetableViewHolder timetableViewHolder = (TimetableAdapter.TimetableViewHolder) target;
            TimetableAdapter.TimetableEntry timetableEntry = (TimetableAdapter.TimetableEntry) data;
            int slotId = timetableEntry.slotId;
            Context context = timetableViewHolder.itemView.getContext();
            // The sheet is shown empty first; CourseDetailsCallback receives its view and dialog
            // to fill in once the data arrives.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            View courseInfoView = View.inflate(context, R.layout.layout_bottom_sheet_course_info, null);
            bottomSheetDialog.setContentView(courseInfoView);
            bottomSheetDialog.show();
            Single<Object> courseSource = AppDatabase.getInstance(context.getApplicationContext())
                    .coursesDao()
                    .getCourseDataBySlot(slotId);
            ScheduleTask courseDetailsMapper = new ScheduleTask(context, 0);
            // zip waits for both the slot's course lookup and the ScheduleTask result and emits
            // them as one Pair; if either fails, the error goes to the callback instead. Both
            // sources run on the io scheduler, and observeOn moves delivery back to the main
            // thread for the view updates.
            Single<Object> subscribeOnWrapper = Single.zip(courseSource, Single.fromCallable(courseDetailsMapper), (Object course, Object summary) -> (Object) new Pair<>(course, summary))
                    .subscribeOn(Schedulers.io());
            subscribeOnWrapper.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CourseDetailsCallback(courseInfoView, context, bottomSheetDialog));
            break;
        case 5:
            InAppMessagesAdapter courseParseContext = (InAppMessagesAdapter) target;
            InAppMessage inAppMessage = (InAppMessage) data;
            InAppMessagesAdapter.RefreshListener parseCallback = courseParseContext.callback;
            // With no callback set the click does nothing, not even marking the message read. The
            // callback must be an InAppMessagesRefreshListener, since its activity field is read
            // through a cast.
            if (parseCallback != null)
            {
                InAppMessagesActivity inAppMessagesActivity = ((InAppMessagesRefreshListener) parseCallback).activity;
                // The message is marked read before any web page opens, and the list is refreshed
                // afterwards whether or not the message had an action, so it reflects the new read
                // state.
                inAppMessagesActivity.messageManager.markAsRead(inAppMessage.id);
                if (inAppMessage.hasAction())
                {
                    Intent intent = new Intent(inAppMessagesActivity, WebViewActivity.class);
                    intent.putExtra("url", inAppMessage.actionUrl);
                    intent.putExtra("title", inAppMessage.title);
                    inAppMessagesActivity.startActivity(intent);
                }
                inAppMessagesActivity.refreshMessages();
            }
            break;
        case 1:
            // Kinds 1 and 6 run the same profile action and differ only in which holder's view
            // supplies the context.
            AnnouncementAdapter.AnnouncementViewHolder announcementViewHolder = (AnnouncementAdapter.AnnouncementViewHolder) target;
            SettingsFragment.ProfileItem profileItem = (SettingsFragment.ProfileItem) data;
            SettingsFragment.FragmentHolder fragmentHolder = profileItem.action;
            fragmentHolder.open(announcementViewHolder.container.getContext());
            break;
        case 6:
            ItemAdapter.ItemViewHolder itemViewHolder = (ItemAdapter.ItemViewHolder) target;
            SettingsFragment.ProfileItem profileItem2 = (SettingsFragment.ProfileItem) data;
            SettingsFragment.FragmentHolder fragmentHolder2 = profileItem2.action;
            fragmentHolder2.open(itemViewHolder.cardView.getContext());
            break;
        case 0:
            // The snackbar's own action wrapper: run the action, then dismiss as an action dismissal.
            ((View.OnClickListener) data).onClick(v);
            ((Snackbar) target).dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION);
            break;
        case 4:
            FacultyListAdapter.FacultyViewHolder facultyViewHolder = (FacultyListAdapter.FacultyViewHolder) target;
            Faculty faculty = (Faculty) data;
            String empLocationBuilding = faculty.getEmpLocationBuilding();
            String empLocationCabin = faculty.getEmpLocationCabin();
            String str2;
            // Each location part is kept only when present and not the literal "Not Available".
            // Example: building "AB1" with cabin "Not Available" gives "Building: AB1\n"; both
            // missing gives "Location: Not Available\n".
            if (empLocationBuilding != null && !empLocationBuilding.equals("Not Available"))
            {
                str2 = new StringBuilder().append("Building: ").append(empLocationBuilding).append("\n").toString();
            }
            else
            {
                str2 = "";
            }
            if (empLocationCabin != null && !empLocationCabin.equals("Not Available"))
            {
                str2 += "Cabin: " + empLocationCabin + "\n";
            }
            if (str2.isEmpty())
            {
                str2 = "Location: Not Available\n";
            }
            // An empty employee id prints as "N/A"; the other fields are appended as returned.
            String str3 = new StringBuilder().append(facultyViewHolder.itemView.getContext()
                                    .getString(R.string.message_faculty_details_disclaimer))
                            .append("\n\nName: ")
                            .append(faculty.getEmpName())
                            .append("\n\nEmployee ID: ")
                            .append(faculty.getEmpId()
                                    .isEmpty() ? "N/A": faculty.getEmpId())
                            .append("\n\nDesignation: ")
                            .append(faculty.getEmpDesignation())
                            .append("\n\nSchool: ")
                            .append(faculty.getEmpSchool())
                            .append("\n\n")
                            .append(str2)
                            .toString();
            Context context2 = facultyViewHolder.itemView.getContext();
            // The neutral button's label toggles: remove if the faculty's favorite key is already
            // among the saved favorites, add otherwise.
            String string = context2.getString(FacultyFavorites.loadFavorites(context2)
                    .contains(FacultyFavorites.favoriteKey(faculty)) ? R.string.action_remove_favorite: R.string.action_add_favorite);
            LinearLayout linearLayout = new LinearLayout(context2);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 24 dp becomes pixels for this screen, e.g.
            // 48 px at density 2.0; the bottom padding stays 0.
            int applyDimension = (int) TypedValue.applyDimension(1, 24.0f, context2.getResources().getDisplayMetrics());
            linearLayout.setPadding(applyDimension, applyDimension, applyDimension, 0);
            TextView textView = new TextView(context2);
            textView.setText(str3);
            // The last argument is the color used when colorOnSurfaceVariant does not resolve in
            // this theme.
            textView.setTextColor(MaterialColors.getColor(context2, R.attr.colorOnSurfaceVariant, -16777216));
            textView.setTextSize(16.0f);
            linearLayout.addView(textView);
            MaterialButton materialButton = new MaterialButton(context2, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
            materialButton.setText("Get Reviews");
            // -2 is LayoutParams.WRAP_CONTENT for width and height; the 16 dp top margin set below
            // separates the button from the text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);


            layoutParams.topMargin = (int) TypedValue.applyDimension(1, 16.0f, context2.getResources().getDisplayMetrics());
            materialButton.setLayoutParams(layoutParams);
            linearLayout.addView(materialButton);
            // A null positive listener still closes the dialog, since AlertDialog buttons dismiss
            // by default.
            AlertDialog create = new MaterialAlertDialogBuilder(facultyViewHolder.itemView.getContext()).setTitle("Faculty Details")
                    .setView(linearLayout)
                    .setPositiveButton(R.string.action_close, null)
                    .setNegativeButton(R.string.action_incorrect, new WidgetPickerClickListener(context2, 0))
                    .setNeutralButton(string, new DialogChoiceClickListener(facultyViewHolder, 0))
                    .show();
            // The review button's listener is set only after show() because it takes the created
            // dialog; the same CompositeDisposable goes to it and to the dismiss listener, so both
            // work on one bag.
            CompositeDisposable disposableBag = new CompositeDisposable();
            materialButton.setOnClickListener(new ReviewLoadClickListener(materialButton, faculty, create, textView, str3, disposableBag));
            create.setOnDismissListener(new DialogDismissListener(disposableBag));
            break;
        case 2:
            ClubAdapter clubAdapter = (ClubAdapter) target;
            EventClub eventClub = (EventClub) data;
            // The selection is stored before notifyDataSetChanged so every row rebinds against the
            // new id; the optional listener is told only afterwards.
            clubAdapter.selectedId = eventClub.id;
            clubAdapter.notifyDataSetChanged();
            ClubAdapter.ClubSelectionListener clubSelectionListener = clubAdapter.selectionListener;
            if (clubSelectionListener != null)
            {
                // EventsFragment's listener: id "0" loads cached events, any other id loads that
                // club's events.
                clubSelectionListener.onClubSelected(eventClub);
            }
            break;
        case 9:
            SessionMonitor.DayAdapter dayAdapter = (SessionMonitor.DayAdapter) target;
            SessionMonitor.DayCell dayCell = (SessionMonitor.DayCell) data;
            SessionMonitor.OnDayClickListener dayClickListener = dayAdapter.dayClickListener;
            if (dayClickListener != null)
            {
                int day = dayCell.day;
                // Cells with day 0 or less do not open a day. The calendar's listener opens the
                // day in the fragment's current month, not the cell's.
                if (day > 0)
                {
                    dayClickListener.onDayClick(dayCell);
                }
            }
            break;
        case 3:
            EventHubAdapter eventHubAdapter = (EventHubAdapter) target;
            EventHubEvent eventHubEvent = (EventHubEvent) data;
            String str5 = eventHubEvent.eventUrl;
            // A null or empty eventUrl falls back to the hub page URL from EventsFragment; either
            // way the link opens through an ACTION_VIEW intent from the adapter's context.
            Intent intent2 = ((str5 == null || str5.isEmpty()) ? new Intent("android.intent.action.VIEW", Uri.parse(EventsFragment.hubUrl(eventHubAdapter.context))): new Intent("android.intent.action.VIEW", Uri.parse(eventHubEvent.eventUrl)));
            eventHubAdapter.context.startActivity(intent2);
            break;
        case 7:
            StatisticsSharingAdapter.SharingViewHolder sharingViewHolder = (StatisticsSharingAdapter.SharingViewHolder) target;
            View view2 = (View) data;
            // Any dialog this holder opened earlier is dismissed and the field cleared before a
            // new one is shown, so at most one consent dialog per holder stays open.
            AlertDialog withdrawDialog = sharingViewHolder.withdrawDialog;
            if (withdrawDialog != null)
            {
                withdrawDialog.dismiss();
            }
            sharingViewHolder.withdrawDialog = null;
            sharingViewHolder.withdrawDialog = new MaterialAlertDialogBuilder(view2.getContext()).setTitle(R.string.studentcc_sharing_about)
                    .setMessage(R.string.studentcc_sharing_consent)
                    .setPositiveButton(R.string.got_it, null)
                    .show();
            break;
        default:
            // Any kind not listed above lands here, so data must be an InAppMessage. The page opens
            // from the snackbar action's context (the activity hosting the receiver's fragment).
            InAppMessage inAppMessage2 = (InAppMessage) data;
            Intent intent3 = new Intent("android.intent.action.VIEW");
            intent3.setData(Uri.parse(inAppMessage2.actionUrl));
            v.getContext().startActivity(intent3);
            break;
        }
    }
}
