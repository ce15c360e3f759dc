/*
 * Shows a student's leave applications read from the local database, as one card for a current or
 * nearby leave and a collapsible history list of the rest. onCreateView binds every view into
 * public fields and decides from stored preferences whether the student is a hosteller. It then
 * either shows a hosteller-only notice or calls loadLeaves. loadLeaves resets the screen to a
 * loading state and hands the DAO result to LeaveLoadHandler, which fills the fields this class
 * exposes. Swipe-to-refresh calls back into loadLeaves through that same handler class, so these
 * public fields are shared state and must be bound before any load runs.
 */
package app.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.marks.LeaveAdapter;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.LeaveDao;
import com.mitavan.studentcc.models.LeaveApplication;

import java.util.ArrayList;

import tk.fenrenix.vtopchennai.R;

public class LeaveFragment extends Fragment {
    public static final int DEFAULT_MODE;
    private static final String TAG = "LeaveFragment";
    /**
     * Each loadLeaves call passes its consumer pair to this object, and onDestroyView calls d() on
     * it.
     */
    public final f9.b_2 disposables = new f9.b_2(0);
    public boolean loaded = false;
    public TextView activeDurationText;
    public TextView activeLeaveIdText;
    public TextView activePlaceText;
    public TextView activeReasonText;
    public MaterialCardView activeLeaveCard;
    public MaterialCardView noActiveLeaveCard;
    public TextView activeTypeText;
    public Chip activeStatusChip;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout emptyLayout;
    public RecyclerView historyList;
    public LeaveAdapter historyAdapter;
    public MaterialButton toggleHistoryButton;
    public ViewGroup historyLayout;
    public LinearProgressIndicator loadingIndicator;
    public LeaveDao leaveDao;
    public View rootView;
    /**
     * LeaveLoadHandler replaces this whole list with the converted rows on each non-empty load; it
     * starts empty.
     */
    public ArrayList<LeaveApplication> leaveApplications = new ArrayList<>();
    /**
     * Written once at the end of the hosteller check in onCreateView and read by loadLeaves and
     * LeaveLoadHandler.onRefresh to decide whether loading may happen.
     */
    public boolean isHosteller = false;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is what loadLeaves later hands to showHostellerOnly, so it must be set before
        // any refresh can fire.
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        // Store the root view for later use
        rootView = view;

        // Get database instance
        leaveDao = AppDatabase.getInstance(requireContext()).leaveDao();

        // Initialize views
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        // The views used below without null checks (history list, toggle button, and those
        // loadLeaves and showHostellerOnly change) need these ids in the layout, or the first use
        // throws NullPointerException.
        activeLeaveCard = view.findViewById(R.id.card_active_leave);
        noActiveLeaveCard = view.findViewById(R.id.card_no_active_leave);
        toggleHistoryButton = view.findViewById(R.id.btn_toggle_history);
        historyLayout = view.findViewById(R.id.layout_history);
        emptyLayout = view.findViewById(R.id.layout_empty);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        historyList = view.findViewById(R.id.recycler_leave_history);

        // Active leave views
        activeLeaveIdText = view.findViewById(R.id.text_active_leave_id);
        activeTypeText = view.findViewById(R.id.text_active_type);
        activeDurationText = view.findViewById(R.id.text_active_duration);
        activeReasonText = view.findViewById(R.id.text_active_reason);
        activePlaceText = view.findViewById(R.id.text_active_place);
        activeStatusChip = view.findViewById(R.id.chip_active_status);

        // Setup swipe refresh
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorSecondary);
            // onRefresh does not read the action number, so 2 only keeps this instance apart from
            // the load callbacks built in loadLeaves.
            refreshLayout.setOnRefreshListener(new LeaveLoadHandler(this, 2));
        }

        // Setup refresh button
        MaterialButton refreshButton = view.findViewById(R.id.btn_refresh);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new ActionClickListener(this, 2));
        }

        // Back button
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ActionClickListener(this, 0));
        }

        // Setup history list
        historyAdapter = new LeaveAdapter();
        // The adapter starts empty; LeaveLoadHandler fills its items list after a successful load.
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList.setAdapter(historyAdapter);

        // Toggle history
        toggleHistoryButton.setOnClickListener(new ActionClickListener(this, 1));

        // Check if hosteller
        boolean isHosteller = true; // Default to true
        // Any exception while opening or reading the preferences is logged and the hosteller
        // default stays, so a failed read still loads leaves.
        if (getContext() != null) {
            try {
                n1.b_2.a_2 keyBuilder = new n1.b_2.a_2(getContext(), 0);
                keyBuilder.b();
                n1.b_2 masterKey = keyBuilder.a();
                // student_type is read from the preferences named vtop_preferences, opened through
                // n1.a_2.a with the key built just above.
                SharedPreferences preferences = n1.a_2.a(getContext(), "vtop_preferences", masterKey);
                String studentType = preferences.getString("student_type", "");
                if (studentType != null) {
                    studentType = studentType.toLowerCase().trim();
                }
                
                // If empty, assume hosteller
                if (studentType == null || studentType.isEmpty()) {
                    isHosteller = true;
                } else {
                    // Case and surrounding spaces are ignored: " Day_Scholar" becomes
                    // "day_scholar" and marks a day scholar, while "hosteller" or any other text
                    // counts as hosteller.
                    isHosteller = !(studentType.equals("day_scholar") || studentType.contains("day_scholar"));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking hosteller status", e);
            }
        }
        // The local is copied into the field only after the whole check, so the field holds the
        // final decision.
        this.isHosteller = isHosteller;

        if (!isHosteller) {
            showHostellerOnly(view);
        } else {
            loadLeaves();
        }

        return view;
    }

    public final void loadLeaves() {
        // Guarding here as well as in onRefresh keeps a non-hosteller from reaching the database
        // through any caller.
        if (!isHosteller) {
            // If not hosteller, we shouldn't be loading leaves
            showHostellerOnly(rootView);
            return;
        }

        // Show loading
        loadingIndicator.setVisibility(View.VISIBLE);
        // Every result view is hidden first because LeaveLoadHandler only turns on the parts that
        // apply and never hides leftovers from an earlier load.
        activeLeaveCard.setVisibility(View.GONE);
        noActiveLeaveCard.setVisibility(View.GONE);
        toggleHistoryButton.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // Load leaves from local database
        q9.n_2 s = leaveDao.getAll().f(z9.a_2.b);
        e9.m_2 observeOnThread = d9.b_2.a();
        e9.n_2 observed = new q9.k_2<>(s, observeOnThread);
        // Action 0 receives the List of Leave rows and action 1 receives the Throwable, matching
        // the two branches of LeaveLoadHandler.accept.
        l9.e consumerPair = new l9.e<>(new LeaveLoadHandler(this, 0), new LeaveLoadHandler(this, 1));
        observed.b(consumerPair);
        // Each refresh adds another pair here, and all of them are reached by the single d() call
        // in onDestroyView.
        this.disposables.b(consumerPair);
    }

    /**
     * Show only hosteller message and hide all leave-related UI elements
     */
    public final void showHostellerOnly(View view) {
        // The empty layout is reused for the notice and the refresh button is hidden; a swipe is
        // still possible, but onRefresh then only stops its spinner.
        loadingIndicator.setVisibility(View.GONE);
        activeLeaveCard.setVisibility(View.GONE);
        noActiveLeaveCard.setVisibility(View.GONE);
        toggleHistoryButton.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        
        // Update empty message to hosteller-only message
        TextView emptyIcon = view.findViewById(R.id.text_empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setText("\ud83c\udfe0");
        }
        TextView emptyMessage = view.findViewById(R.id.text_empty_message);
        if (emptyMessage != null) {
            emptyMessage.setText("Leave management is only available for hostellers.\n\nIf you are a hosteller, please update your student type in Settings.");
        }
        
        // Hide the refresh button
        MaterialButton refreshButton = view.findViewById(R.id.btn_refresh);
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
        
        // The toast appears on every call, including each loadLeaves call made for a
        // non-hosteller.
        Toast.makeText(getContext(), "Leave feature is for hostellers only", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDestroyView() {
        // After the superclass tears the view down, d() is called on disposables, the object each
        // loadLeaves consumer pair was given to.
        super.onDestroyView();
        disposables.d();
    }

}
