/*
 * Builds the Profile list in code: every action is a FragmentHolder wrapping a Consumer<Context>,
 * ProfileItems carry those actions into the three sections of a SectionAdapter, and a
 * ConcatAdapter stacks the announcement rows above the sections and the sharing card below them.
 * reload() depends on announcements, sharing and messages already being set, because it fills the
 * announcement rows from InAppMessageStore and gives each row the messages action. It runs once
 * while the view is built and again on each "dataUpdated" result while the view lives. The
 * semester and appearance dialogs read the app preferences to preselect the current choice.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.activities.FlappyGameActivity;
import com.mitavan.studentcc.activities.InAppMessagesActivity;
import com.mitavan.studentcc.activities.ThemeSelectorActivity;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.ContentFragment;
import app.calendar.LinkClickListener;
import app.calendar.LogoutSyncDialogListener;
import app.calendar.OptionClickListener;
import app.calendar.SemesterSelectListener;
import app.core.InAppMessageStore;
import app.listeners.DialogActionListener;
import app.ui.AnnouncementAdapter;
import app.ui.DialogChoiceClickListener;
import app.ui.SectionAdapter;
import app.ui.StatisticsSharingAdapter;

import tk.fenrenix.vtopchennai.R;

/**
 * The Profile tab: the unread in-app messages as announcements (AnnouncementAdapter), sections of
 * items (SectionAdapter / ItemAdapter), then the statistics-sharing card (StatisticsSharingAdapter,
 * which the marks help dialog's "Manage in Profile" leads to). Account: sync now (with a spinner bound to "syncDataState"), switch semester
 * (SemesterSelectListener, then the "Sync Now" offer), all-semesters analytics, the exam schedule,
 * staff and receipts pages (AppHelper.showContentFragment), log out (LogoutSyncDialogListener).
 * App: appearance (light / dark / system), colour theme (ThemeSelectorActivity), in-app messages.
 * About: privacy policy, developer page and issues (LinkClickListener), feedback forms
 * (OptionClickListener), and the app's name, which opens the game. It reloads on "dataUpdated".
 */
public class SettingsFragment extends Fragment {
    /** Read (and ignored) by the callbacks as a class-initialisation touch. */
    public static final int INIT = 0;
    public static final int marker = 0;
    public static final int classInitToken = 0;

    /** One row of the profile list. */
    public static final class ProfileItem {
        /**
         * A drawable resource id shown at the start of the row.
         */
        public final int icon;
        /** A string resource, or 0 to show title instead. */
        public final int titleRes;
        public final String title;
        /** What a tap does. */
        public final FragmentHolder action;
        /** Non-null for the sync row: its fragment's "syncDataState" drives the row's spinner. */
        public final FragmentHolder extra;
        /** The second line of an announcement row (AnnouncementAdapter); the profile rows have none. */
        public String description;

        /**
         * The constructor leaves description null; reload sets it afterwards for announcement rows
         * only.
         */
        public ProfileItem(int icon, int titleRes, String title, FragmentHolder action, FragmentHolder extra) {
            this.icon = icon;
            this.titleRes = titleRes;
            this.title = title;
            this.action = action;
            this.extra = extra;
        }
    }

    /** A profile action bound to the fragment that owns it. */
    public static final class FragmentHolder {
        /**
         * The fragment the action belongs to; every holder built in onCreateView passes this
         * fragment.
         */
        public final Fragment fragment;
        public final Consumer<Context> onOpen;

        public FragmentHolder(Fragment fragment, Consumer<Context> onOpen) {
            this.fragment = fragment;
            this.onOpen = onOpen;
        }

        /**
         * Runs the wrapped action with the caller's context; onOpen is not null-checked, and every
         * holder built here passes a lambda.
         */
        public final void open(Context context) {
            onOpen.accept(context);
        }
    }

    /**
     * Both adapters are created in onCreateView before the first reload, which writes and notifies
     * them.
     */
    public AnnouncementAdapter announcements;
    public StatisticsSharingAdapter sharing;
    /**
     * Kept as a field because reload reuses it as the tap action of every announcement row.
     */
    public FragmentHolder messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        RecyclerView list = root.findViewById(R.id.recycler_view_profile);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Sync only posts an empty "syncData" result to the parent fragment manager; whoever
        // listens for that key does the work.
        FragmentHolder sync = new FragmentHolder(this, context ->
                getParentFragmentManager().setFragmentResult("syncData", new Bundle()));
        FragmentHolder semester = new FragmentHolder(this, context -> showSemesterDialog());
        FragmentHolder analytics = new FragmentHolder(this, context ->
                startActivity(new Intent(context, AllSemestersAnalyticsActivity.class)));
        // Log out first asks for confirmation; only the positive button reaches
        // LogoutSyncDialogListener.
        FragmentHolder logout = new FragmentHolder(this, context -> new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_message)
                .setNegativeButton(R.string.cancel, new DialogActionListener(0))
                .setPositiveButton(R.string.logout, new LogoutSyncDialogListener(this, 0))
                .show());
        FragmentHolder appearance = new FragmentHolder(this, context -> showAppearanceDialog(context));
        messages = new FragmentHolder(this, context ->
                startActivity(new Intent(context, InAppMessagesActivity.class)));
        // The policy page opens through AppHelper.openUrl with a fixed address.
        FragmentHolder privacy = new FragmentHolder(this, context ->
                AppHelper.openUrl(context, "https://app.example/privacy-policy.html"));
        FragmentHolder theme = new FragmentHolder(this, context ->
                startActivity(new Intent(context, ThemeSelectorActivity.class)));
        // Each content page passes its title string and a ContentFragment constant to the same
        // helper.
        FragmentHolder exams = new FragmentHolder(this, context ->
                AppHelper.showContentFragment(requireActivity(), R.string.exam_schedule, ContentFragment.CONTENT_EXAM_SCHEDULE));
        FragmentHolder staff = new FragmentHolder(this, context ->
                AppHelper.showContentFragment(requireActivity(), R.string.staff, ContentFragment.CONTENT_STAFF));
        FragmentHolder receipts = new FragmentHolder(this, context ->
                AppHelper.showContentFragment(requireActivity(), R.string.receipts, ContentFragment.CONTENT_RECEIPTS));
        // These two reuse LinkClickListener's click handling by calling onClick directly with the
        // root view; the number selects the listener's case, 0 here and 1 for issues.
        FragmentHolder developer = new FragmentHolder(this, context -> new LinkClickListener(context, 0).onClick(root));
        FragmentHolder issues = new FragmentHolder(this, context -> new LinkClickListener(context, 1).onClick(root));
        // The two form addresses are passed in the same order as the two labels, with case 0 of
        // OptionClickListener.
        FragmentHolder feedback = new FragmentHolder(this, context -> new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.feedback)
                .setItems(new CharSequence[]{getString(R.string.feedback_form), getString(R.string.club_onboarding_form)},
                        new OptionClickListener(this, new String[]{"https://forms.example/r/feedback", "https://forms.example/club-onboarding"}, 0))
                .show());
        FragmentHolder game = new FragmentHolder(this, context ->
                startActivity(new Intent(context, FlappyGameActivity.class)));

        SectionAdapter adapter = new SectionAdapter();
        adapter.titleIds = new int[]{R.string.account, R.string.application, R.string.about};
        // Rows group under the titles in titleIds order: account has 7 rows, application 5, about
        // 5. The sync row's extra holds this fragment with an empty action.
        adapter.itemsBySection = new ProfileItem[][]{
                {
                        new ProfileItem(R.drawable.ic_sync, R.string.sync, null, sync, new FragmentHolder(this, context -> { })),
                        new ProfileItem(R.drawable.ic_semester, R.string.semester, null, semester, null),
                        new ProfileItem(R.drawable.ic_analytics, R.string.all_semesters_analytics, null, analytics, null),
                        new ProfileItem(R.drawable.ic_timetable, R.string.exam_schedule, null, exams, null),
                        new ProfileItem(R.drawable.ic_theory, R.string.staff, null, staff, null),
                        new ProfileItem(R.drawable.ic_lab, R.string.receipts, null, receipts, null),
                        new ProfileItem(R.drawable.ic_logout, R.string.logout, null, logout, null),
                },
                {
                        new ProfileItem(R.drawable.ic_appearance, R.string.appearance, null, appearance, null),
                        new ProfileItem(R.drawable.ic_appearance, R.string.colour_theme, null, theme, null),
                        new ProfileItem(R.drawable.ic_messages, R.string.in_app_messages, null, messages, null),
                        // The campus screens are laid over the main screen; Back takes them off.
                        new ProfileItem(R.drawable.ic_timetable, R.string.events_hub, null, new FragmentHolder(this, context ->
                                requireActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                                        .add(android.R.id.content, new app.calendar.EventsFragment()).addToBackStack(null).commit()), null),
                        new ProfileItem(R.drawable.ic_notifications, R.string.spotlight, null, new FragmentHolder(this, context ->
                                requireActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                                        .add(android.R.id.content, new app.calendar.EventListFragment()).addToBackStack(null).commit()), null),
                },
                {
                        new ProfileItem(R.drawable.ic_privacy, R.string.privacy_policy, null, privacy, null),
                        new ProfileItem(R.drawable.ic_privacy, R.string.developer, null, developer, null),
                        new ProfileItem(R.drawable.ic_feedback, R.string.report_issue, null, issues, null),
                        new ProfileItem(R.drawable.ic_feedback, R.string.feedback, null, feedback, null),
                        new ProfileItem(R.drawable.ic_flappy_bird, R.string.app_name, null, game, null),
                },
        };
        // The adapters must exist before reload, or it would write to null fields.
        announcements = new AnnouncementAdapter();
        sharing = new StatisticsSharingAdapter();
        reload();
        // The adapter order fixes the layout: announcements on top, the sections in the middle and
        // the sharing card last.
        list.setAdapter(new ConcatAdapter(announcements, adapter, sharing));
        // Bound to the view's lifecycle, so the listener goes away with the view and each
        // "dataUpdated" reloads at most this view's list.
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), (key, result) -> reload());

        // Keeps the list clear of the status bar and the bottom navigation, as on the other tabs.
        AppHelper.padForInsets(this, root);
        return root;
    }

    /** Shows the unread in-app messages as announcements and the sharing card's current state. */
    public final void reload() {
        // Rebuilt from scratch on every reload, so messages read since the last call drop out. For
        // example, 3 stored messages with 1 read give 2 rows.
        ArrayList<ProfileItem> unread = new ArrayList<>();
        for (InAppMessage message : InAppMessageStore.getInstance().getMessages()) {
            if (!message.isRead) {
                // titleRes 0 makes the row show the message title, and a tap opens the in-app
                // messages screen through the shared messages holder.
                ProfileItem item = new ProfileItem(R.drawable.ic_notifications, 0, message.title, messages, null);
                item.description = message.message;
                unread.add(item);
            }
        }
        // The whole array is replaced, so notifyDataSetChanged rebinds every row rather than
        // tracking single changes.
        announcements.items = unread.toArray(new ProfileItem[0]);
        announcements.notifyDataSetChanged();
        // The sharing card is rebound as well, so it shows its current state after data updates.
        sharing.notifyDataSetChanged();
    }

    /** Offers the semesters of "semestersMapJson"; confirming goes to SemesterSelectListener. */
    public final void showSemesterDialog() {
        SharedPreferences prefs = AppHelper.getAppPrefs(requireContext());
        ArrayList<String> names = new ArrayList<>();
        try {
            // The semester names are the keys of the stored JSON object; the default "{}" yields
            // none.
            JSONObject map = new JSONObject(prefs.getString("semestersMapJson", "{}"));
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
        } catch (JSONException e) {
            // No usable semester list: the dialog below says so.
        }
        // An empty list gets an explanatory dialog with only OK instead of an empty choice list.
        if (names.isEmpty()) {
            new MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.semester)
                    .setMessage(R.string.semester_list_empty)
                    .setPositiveButton(R.string.ok, new DialogActionListener(0)).show();
            return;
        }
        String[] semesters = names.toArray(new String[0]);
        // indexOf gives -1 when the saved semester is missing or not in the list, and Math.max
        // turns that into 0, so the first entry is preselected. The same one-element array goes to
        // both listeners, so they share one index slot.
        int[] selection = {Math.max(0, names.indexOf(prefs.getString("semester", "")))};
        new MaterialAlertDialogBuilder(requireContext()).setTitle(R.string.semester)
                .setSingleChoiceItems(semesters, selection[0], new DialogChoiceClickListener(selection, 4))
                .setNegativeButton(R.string.cancel, new DialogActionListener(0))
                .setPositiveButton(R.string.ok, new SemesterSelectListener(this, semesters, selection))
                .show();
    }

    /** Light / dark / follow the system (DialogChoiceClickListener case 3 stores and applies it). */
    public final void showAppearanceDialog(Context context) {
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        String current = prefs.getString("appearance", "");
        // "light" maps to 0 and "dark" to 1; anything else, including the empty default, maps to
        // 2, the system-default item. The order matches the item array below.
        int checked = "light".equals(current) ? 0 : "dark".equals(current) ? 1 : 2;
        // The dialog has no OK button; picking an item is handled entirely by the choice listener.
        new MaterialAlertDialogBuilder(context).setTitle(R.string.appearance)
                .setSingleChoiceItems(new CharSequence[]{getString(R.string.light), getString(R.string.dark), getString(R.string.system_default)},
                        checked, new DialogChoiceClickListener(prefs, 3))
                .show();
    }
}
