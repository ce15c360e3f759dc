/*
 * Shows a single card for the student's data-sharing settings and wires every control on it to
 * SharingManager. Binding renders the repository's current state at once, then reads it again on
 * an io thread and renders the result on the main thread. User actions call start or saveOffChoice
 * and pass the returned Single to observeState, whose SharingResultConsumer renders the new state
 * or, on failure, the current one. Each holder's subscriptions and withdraw dialog are cleared on
 * rebind and recycle, so work from an earlier binding never updates a reused view.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashSet;

import consent.SharingManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

public final class StatisticsSharingAdapter extends RecyclerView.Adapter<StatisticsSharingAdapter.SharingViewHolder> {
    public final HashSet<SharingViewHolder> viewHolders = new HashSet<>();

    public StatisticsSharingAdapter() {
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The list has exactly one item, so the constant id 0 is unique and the card keeps its
        // identity across data-set changes.
        return 0L;
    }

    @Override
    public void onBindViewHolder(@NonNull SharingViewHolder holder, int position) {
        CompositeDisposable disposables = holder.disposables;
        // clear disposes the subscriptions from the previous bind without disposing the container,
        // so the holder can keep adding to it.
        disposables.clear();
        SharingManager repository = holder.repository;
        // Rendering the cached state first keeps the card filled while the io read runs; the
        // second render replaces it when that read finishes.
        holder.render(repository.currentState());
        Single<SharingManager.SharingState> source = Single.fromCallable(repository::currentState)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Types 0 and 1 are the bind-time success and failure handlers; a failed read only
        // re-renders the current state, with no error text.
        Disposable callback = source.subscribe(new SharingResultConsumer(holder, 0), new SharingResultConsumer(holder, 1));
        disposables.add(callback);
    }

    @Override
    @NonNull
    public SharingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SharingViewHolder holder = new SharingViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_studentcc_statistics_sharing, parent, false));
        viewHolders.add(holder);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull SharingViewHolder holder) {
        // Pending work and any open withdraw dialog belong to the old binding, so both are cleared
        // before the view is reused.
        holder.disposables.clear();
        if (holder.withdrawDialog != null) {
            holder.withdrawDialog.dismiss();
        }
        holder.withdrawDialog = null;
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static final class SharingViewHolder extends RecyclerView.ViewHolder {
        /**
         * The state last passed to render; the switch listener and SharingResultConsumer read it
         * to decide what to do next.
         */
        public SharingManager.SharingState currentState;
        /**
         * The open withdraw confirmation, if any, kept so a second request or a recycle can
         * dismiss it.
         */
        public AlertDialog withdrawDialog;
        // set while the switch is changed from code
        public boolean updatingSwitch;
        /**
         * Holds every subscription started for this holder; cleared on bind and recycle.
         */
        public final CompositeDisposable disposables = new CompositeDisposable();
        public final SwitchMaterial sharingSwitch;
        public final TextView statusText;
        public final View academicStatusView;
        public final View progressView;
        public final MaterialButton shareNowButton;
        public final MaterialButton withdrawButton;

        public final MaterialButton reviewConsentButton;
        public final SharingManager repository;

        public SharingViewHolder(View itemView) {
            super(itemView);
            sharingSwitch = itemView.findViewById(R.id.switch_studentcc_sharing);
            statusText = itemView.findViewById(R.id.text_studentcc_sharing_status);
            academicStatusView = itemView.findViewById(R.id.text_studentcc_sharing_academic_status);
            progressView = itemView.findViewById(R.id.progress_studentcc_sharing);
            shareNowButton = itemView.findViewById(R.id.button_studentcc_share_now);
            withdrawButton = itemView.findViewById(R.id.button_studentcc_withdraw);
            
            reviewConsentButton = itemView.findViewById(R.id.button_studentcc_review_consent);
            repository = SharingManager.getInstance(itemView.getContext());

            sharingSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                // Changes made by render() are not the user's choice.
                if (updatingSwitch) return;
                // Switching on starts sharing right away, and the result comes back through
                // observeState.
                if (isChecked) {
                    observeState(repository.start());
                } else if (currentState != null && (currentState.canShare || currentState.removalPending)) {
                    // Turning off shared data asks first, and render() restores the switch
                    // until the removal is confirmed.
                    render(currentState);
                    showWithdrawDialog();
                } else {
                    // Switching off with nothing shared and no removal pending just records the
                    // off choice, with no dialog.
                    observeState(repository.saveOffChoice());
                }
            });
            // Share now (or confirm, retry, refresh totals) starts a sharing run.
            shareNowButton.setOnClickListener(v -> observeState(repository.start()));
            withdrawButton.setOnClickListener(v -> showWithdrawDialog());
            // Reviewing the consent of a totals-only choice shows the terms; agreeing re-enables
            // sharing under them.
            reviewConsentButton.setOnClickListener(v -> new MaterialAlertDialogBuilder(itemView.getContext())
                    .setTitle(R.string.studentcc_sharing_about).setMessage(R.string.studentcc_sharing_consent)
                    .setNegativeButton(R.string.studentcc_sharing_keep, null)
                    .setPositiveButton(R.string.studentcc_sharing_confirm, (dialog, which) -> observeState(repository.start()))
                    .show());
            itemView.findViewById(R.id.button_studentcc_sharing_info).setOnClickListener(new com.google.android.material.snackbar.ActionClickListener(7, this, itemView));
        }

        /**
         * Maps a state onto every control. It runs for both cached and fresh states, so each
         * control's visibility, enabled flag and text are set on every call rather than only when
         * changed.
         */
        public void render(SharingManager.SharingState state) {
            currentState = state;
            // The flag brackets setChecked so the switch listener ignores this change. It is
            // cleared before the early returns below, so it cannot stay set.
            updatingSwitch = true;
            boolean isEnabled = state.canShare;
            sharingSwitch.setChecked(isEnabled);
            // cgpaShareable: sharing is on under an older consent that covers course totals only.
            boolean totalsOnly = state.cgpaShareable;
            sharingSwitch.setText(totalsOnly ? R.string.studentcc_sharing_switch_totals_only : R.string.studentcc_sharing_switch);


            updatingSwitch = false;

            academicStatusView.setVisibility(totalsOnly ? View.VISIBLE : View.GONE);
            sharingSwitch.setVisibility(View.VISIBLE);
            boolean inProgress = state.busy;
            boolean isRemovalPending = state.removalPending;
            // If either busy or removalPending is true the switch is disabled, so the user cannot
            // toggle it during a run or while a removal awaits retry.
            sharingSwitch.setEnabled(!inProgress && !isRemovalPending);
            progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);

            boolean isRetry = state.retryAllowed;

            // Share now is hidden when sharing is off and no retry is offered, and always while a
            // removal is pending. Example: canShare false with retryAllowed true shows it.
            shareNowButton.setVisibility((!isEnabled && !isRetry) || isRemovalPending ? View.GONE : View.VISIBLE);

            shareNowButton.setEnabled(!inProgress);
            int count = state.courseCount;
            // retryAllowed picks confirm; otherwise zero or fewer courses with cgpaKnown false
            // picks refresh totals; else retry. Example: courseCount 0, cgpaKnown false, no retry
            // gives refresh totals.
            shareNowButton.setText(isRetry ? R.string.studentcc_sharing_confirm : (count <= 0 && !state.cgpaKnown) ? R.string.studentcc_sharing_refresh_totals : R.string.studentcc_sharing_retry);

            boolean showConsent = totalsOnly && !isRemovalPending;
            reviewConsentButton.setVisibility(showConsent ? View.VISIBLE : View.GONE);

            reviewConsentButton.setEnabled(!inProgress);

            // Withdraw stays visible whenever something may be shared or half-removed, and is
            // disabled only while a pending removal is already being processed.
            boolean showWithdraw = isEnabled || isRemovalPending || isRetry;
            withdrawButton.setVisibility(showWithdraw ? View.VISIBLE : View.GONE);

            withdrawButton.setEnabled(isRemovalPending && inProgress ? false : true);

            // The label follows a fixed priority: cancel during retry, retry removal when a
            // removal is pending, otherwise withdraw.
            withdrawButton.setText(isRetry ? R.string.studentcc_sharing_cancel : (isRemovalPending ? R.string.studentcc_sharing_retry_removal : R.string.studentcc_sharing_withdraw));

            // Status priority runs from a pending removal, to busy, then (without retry) a
            // non-blank statusMessage, the pending-course count, and finally on, totals-only or
            // off; a retry state shows setup pending. Example: courseCount 3, no message, not busy
            // gives the pending string formatted with 3.
            int statusRes;
            if (isRemovalPending) {
                statusRes = R.string.studentcc_sharing_removal_pending;
            } else if (inProgress) {
                statusRes = R.string.studentcc_sharing_working;
            } else if (!isRetry) {
                String message = state.statusMessage;
                if (message != null && !message.trim().isEmpty()) {
                    statusText.setText(message);
                    return;
                }
                if (count > 0) {
                    statusText.setText(itemView.getContext().getString(R.string.studentcc_sharing_pending, count));
                    return;
                }
                statusRes = isEnabled ? (totalsOnly ? R.string.studentcc_sharing_totals_only : R.string.studentcc_sharing_on) : R.string.studentcc_sharing_off;
            } else {
                statusRes = R.string.studentcc_sharing_setup_pending;
            }
            statusText.setText(statusRes);
        }

        /**
         * Runs an action's Single on an io thread and renders its result on the main thread. The
         * subscription joins disposables, so a rebind or recycle cancels it.
         */
        public void observeState(Single<SharingManager.SharingState> state) {
            Single<SharingManager.SharingState> scheduledState = state.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Disposable callback = scheduledState.subscribe(new SharingResultConsumer(this, 2), new SharingResultConsumer(this, 3));
            disposables.add(callback);
        }

        /**
         * Dismisses any earlier dialog first, so at most one is open and referenced; the positive
         * button hands the confirmation to DialogChoiceClickListener with this holder.
         */
        public void showWithdrawDialog() {
            if (withdrawDialog != null) {
                withdrawDialog.dismiss();
            }
            withdrawDialog = null;
            AlertDialog dialog = new MaterialAlertDialogBuilder(itemView.getContext()).setTitle(R.string.studentcc_sharing_withdraw_title).setMessage(R.string.studentcc_sharing_withdraw_message).setNegativeButton(R.string.studentcc_sharing_keep, null).setPositiveButton(R.string.studentcc_sharing_remove, new DialogChoiceClickListener(this, 1)).show();
            withdrawDialog = dialog;
        }
    }
}
