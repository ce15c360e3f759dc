/*
 * Shows a student's leave records, and only for hostellers. onCreateView binds the views, wires
 * FragmentClickListener kinds 0, 1 and 2 to the history toggle, refresh button and toolbar
 * navigation, and decides hosteller status from the stored student type. Non-hostellers get a
 * notice; hostellers start loadLeaves, whose database read delivers to LeaveRefreshListener kinds
 * 1 and 2 on the main thread. Each subscription goes into disposables, which onDestroyView clears
 * so pending results stop once the view is gone.
 */
package app.calendar;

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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.interfaces.LeaveDao;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import app.ui.LeaveAdapter;
import tk.fenrenix.vtopchennai.R;

public class LeaveFragment extends Fragment {
	public static final int DEFAULT_VALUE = 0;
	public View rootView;
	public LinearLayout emptyLayout;
	public LinearProgressIndicator loadingIndicator;
	public RecyclerView historyRecycler;
	public LeaveAdapter adapter;
	public LeaveDao leaveDao;
	/**
	 * Cleared rather than disposed in onDestroyView, so the same container keeps accepting
	 * subscriptions when the view is created again.
	 */
	public final CompositeDisposable disposables = new CompositeDisposable();

	public boolean loaded = false;
	public SwipeRefreshLayout swipeRefresh;

	public MaterialCardView activeLeaveCard;
	public TextView activeLeaveIdText;
	public TextView activeTypeText;
	public TextView activeDurationText;
	public TextView activeReasonText;
	public TextView activePlaceText;
	public Chip activeStatusChip;

	public MaterialCardView noActiveLeaveCard;
	public MaterialButton toggleHistoryButton;
	public ViewGroup historyLayout;

	public ArrayList historyItems = new ArrayList<>();
	/**
	 * Set once in onCreateView; loadLeaves checks it again so a refresh cannot load leaves for a
	 * non-hosteller.
	 */
	public boolean isHosteller = false;
	public boolean isHistoryShown = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_leave, container, false);

		leaveDao = AppDatabase.getInstance(requireContext()).leaveDao();

		swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

		activeLeaveCard = rootView.findViewById(R.id.card_active_leave);
		noActiveLeaveCard = rootView.findViewById(R.id.card_no_active_leave);
		toggleHistoryButton = rootView.findViewById(R.id.btn_toggle_history);
		historyLayout = rootView.findViewById(R.id.layout_history);
		emptyLayout = rootView.findViewById(R.id.layout_empty);
		loadingIndicator = rootView.findViewById(R.id.loading_indicator);
		historyRecycler = rootView.findViewById(R.id.recycler_leave_history);

		activeLeaveIdText = rootView.findViewById(R.id.text_active_leave_id);
		activeTypeText = rootView.findViewById(R.id.text_active_type);
		activeDurationText = rootView.findViewById(R.id.text_active_duration);
		activeReasonText = rootView.findViewById(R.id.text_active_reason);
		activePlaceText = rootView.findViewById(R.id.text_active_place);
		activeStatusChip = rootView.findViewById(R.id.chip_active_status);

		// The optional views are looked up and null-checked, since findViewById returns null when
		// the layout lacks them.
		if (swipeRefresh != null) {
			swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorSecondary);

			// Swipe refresh uses LeaveRefreshListener kind 0, separate from the load callbacks.
			swipeRefresh.setOnRefreshListener(new LeaveRefreshListener(this, 0));
		}

		MaterialButton btnRefresh = rootView.findViewById(R.id.btn_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new FragmentClickListener(this, 1));
		}

		MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new FragmentClickListener(this, 2));
		}

		adapter = new LeaveAdapter();
		historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		historyRecycler.setAdapter(adapter);

		toggleHistoryButton.setOnClickListener(new FragmentClickListener(this, 0));

		// Stays true if reading the preference throws, so errors fall back to the hosteller view.
		boolean hosteller = true;

		if (getContext() != null) {
			try {

				String type = AppHelper.getCredentialPrefs(getContext()).getString("student_type", "");
				if (type != null) {
					// Normalised first: " Day_Scholar " becomes "day_scholar" and marks a day
					// scholar, while "hosteller" or any other text does not.
					type = type.toLowerCase().trim();
				} else {
					type = "";
				}
				// Without a stored student type the user is treated as a hosteller
				hosteller = type.isEmpty() || (!type.equals("day_scholar") && !type.contains("day_scholar"));
			} catch (Exception e) {

				Log.e("LeaveFragment", "Error checking hosteller status", e);
			}
		}

		isHosteller = hosteller;

		// Runs after every view is bound, because both paths touch the loading indicator, cards
		// and empty layout.
		if (!isHosteller) {
			showHostellerNotice(rootView);
		} else {
			loadLeaves();
		}

		return rootView;
	}

	/**
	 * Hides every content view and shows only the progress bar; the load callbacks choose what to
	 * show next.
	 */
	public final void loadLeaves() {
		// Guards calls made after creation, such as refresh, which would otherwise query leaves
		// for a day scholar.
		if (!isHosteller) {
			showHostellerNotice(rootView);
			return;
		}

		loadingIndicator.setVisibility(View.VISIBLE);
		activeLeaveCard.setVisibility(View.GONE);
		noActiveLeaveCard.setVisibility(View.GONE);
		toggleHistoryButton.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		// Leaves are read off the main thread; LeaveCallback kinds 1 and 2 receive the result or the error
		Single source = leaveDao.getAll().subscribeOn(Schedulers.io());
		Scheduler mainThread = AndroidSchedulers.mainThread();
		Single observed = source.observeOn(mainThread);
		LeaveRefreshListener onLoaded = new LeaveRefreshListener(this, 1);
		LeaveRefreshListener onError = new LeaveRefreshListener(this, 2);
		Disposable observer = observed.subscribe(onLoaded, onError);
		disposables.add(observer);
	}

	/**
	 * Replaces every content area with the empty layout, gives it the hostellers-only text, and
	 * hides the refresh button so no reload can be started.
	 */
	public final void showHostellerNotice(View rootView) {
		loadingIndicator.setVisibility(View.GONE);
		activeLeaveCard.setVisibility(View.GONE);
		noActiveLeaveCard.setVisibility(View.GONE);
		toggleHistoryButton.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);

		TextView emptyIcon = rootView.findViewById(R.id.text_empty_icon);
		if (emptyIcon != null) {
			emptyIcon.setText("🏠");
		}

		TextView emptyMessage = rootView.findViewById(R.id.text_empty_message);
		if (emptyMessage != null) {
			emptyMessage.setText("Leave management is only available for hostellers.\n\nIf you are a hosteller, please update your student type in Settings.");
		}

		MaterialButton btnRefresh = rootView.findViewById(R.id.btn_refresh);
		if (btnRefresh != null) {
			btnRefresh.setVisibility(View.GONE);
		}

		// Shown on each call, both from onCreateView and from refresh attempts through loadLeaves.
		Toast.makeText(getContext(), "Leave feature is for hostellers only", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Pending leave queries are disposed here, so their callbacks do not touch views from the
		// destroyed layout.
		disposables.clear();
	}
}
