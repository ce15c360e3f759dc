/*
 * Pages the week as seven full-size vertical lists, one per weekday position. Binding a page
 * disposes any earlier load for that holder, classifies the page's date against today, and loads
 * the day's schedule off the main thread. The result is handed to DayScheduleConsumer on the main
 * thread, which installs the page's inner adapter. The nested ShowMessageAdapter and
 * OverrideNoteAdapter are single-row adapters that the consumer stacks in front of a timetable
 * list with ConcatAdapter. The expandedDays array is the state the pages share with the consumer
 * and RevealRegularClassesAction; it belongs to the adapter, so it outlives recycled views.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.DayScheduleBuilder.DaySchedule;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;

import java.time.LocalDate;

import app.listeners.ClickActionListener;
import app.listeners.DispatchListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

public final class DayTimetableAdapter extends RecyclerView.Adapter<DayTimetableAdapter.DayViewHolder> {
    /**
     * Day names used in message text, indexed by page position with Sunday at 0.
     */
    public static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    // days whose regular classes the user chose to show
    public final boolean[] expandedDays = new boolean[7];

    /**
     * The item view is the page's RecyclerView itself. The subscription holds the schedule load
     * started by the last bind, so it can be disposed before the view is reused and a late result
     * cannot replace the adapter of a page now showing another day.
     */
    public static final class DayViewHolder extends RecyclerView.ViewHolder {
        public Disposable subscription;

        public DayViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // One page per weekday, matching the lengths of DAY_NAMES and expandedDays.
        return 7;
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        RecyclerView rv = (RecyclerView) holder.itemView;
        // Rebinding a holder first disposes the previous load, so only the newest binding can set
        // the page's adapter.
        Disposable prev = holder.subscription;
        if (prev != null) {
            prev.dispose();
        }
        LocalDate date = ScheduleOverrideRepository.dateForWeekday(position);
        // Today is taken in CourseData.ZONE_ID rather than the device's default zone. Example: a
        // date one day before today yields 1, the same date 2, a later date 3.
        LocalDate today = LocalDate.now(CourseData.ZONE_ID);
        // 1: past, 2: today, 3: upcoming
        int dateStatus = date.isBefore(today) ? 1 : date.equals(today) ? 2 : 3;
        
        // The task receives the page view and its date; the value it returns is what
        // DayScheduleConsumer casts to DaySchedule.
        com.google.firebase.crashlytics.internal.metadata.a_2 task = new com.google.firebase.crashlytics.internal.metadata.a_2(5, rv, date);
        Single<Object> single = Single.fromCallable(task);
        // subscribeOn puts the callable on an io thread wherever it appears in the chain, and
        // observeOn delivers the result on the main thread, where setAdapter must run.
        Single<Object> scheduleSingle = single.observeOn(AndroidSchedulers.mainThread());
        Single<Object> scheduled = scheduleSingle.subscribeOn(Schedulers.io());
        
        // Success goes to DayScheduleConsumer with this page's position and status; the returned
        // Disposable is kept on the holder so it can be disposed later.
        Disposable call = scheduled.subscribe(
            new DayScheduleConsumer(this, rv, position, dateStatus),
            new DispatchListener(rv, 1)
        );
        holder.subscription = call;
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        context.getApplicationContext();
        // Each page is its own RecyclerView filling the pager (-1 is MATCH_PARENT) with a vertical
        // LinearLayoutManager; its adapter is swapped on every bind.
        RecyclerView rv = new RecyclerView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
        rv.setLayoutParams(lp);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Lets rows scroll under any padding instead of being clipped at it.
        rv.setClipToPadding(false);
        return new DayViewHolder(rv);
    }

    @Override
    public void onViewRecycled(@NonNull DayViewHolder holder) {
        // Disposing on recycle stops a load still running for a view that has left the screen;
        // clearing the field drops the reference to the finished subscription.
        Disposable subscription = holder.subscription;
        if (subscription != null) {
            subscription.dispose();
            holder.subscription = null;
        }
        super.onViewRecycled(holder);
    }

    /**
     * One-row adapter for the summary card shown above an expanded day's regular classes: the
     * given text beside a Hide button, with onHide as the callback the caller supplies.
     */
    public static final class ShowMessageAdapter extends RecyclerView.Adapter<ShowMessageAdapter.MessageViewHolder> {
        public static final class MessageViewHolder extends RecyclerView.ViewHolder {
            public final TextView messageText;
            public final MaterialButton hideButton;

            public MessageViewHolder(MaterialCardView view, TextView text, MaterialButton btn) {
                super(view);
                this.messageText = text;
                this.hideButton = btn;
            }
        }

        public final String message;
        public final Runnable onHide;

        public ShowMessageAdapter(String message, Runnable onHide) {
            this.message = message;
            this.onHide = onHide;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            holder.messageText.setText(this.message);
            MaterialButton hideButton = holder.hideButton;
            // A new listener is set on each bind, so a reused holder never keeps the one attached
            // for an earlier adapter instance.
            hideButton.setOnClickListener(new ClickActionListener(this, 4));
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Pixel sizes come from dp times density. At density 3 the card gets 72 px side
            // margins, 24 px on top, 12 px at the bottom and a 36 px corner radius.
            float dp = context.getResources().getDisplayMetrics().density;

            MaterialCardView card = new MaterialCardView(context);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
            int m = (int) (24 * dp);
            int mv = (int) (8 * dp);
            lp.setMargins(m, mv, m, mv / 2);
            card.setLayoutParams(lp);
            card.setRadius(12 * dp);
            card.setCardElevation(0f);
            // The stroke is 1 dp but never below one pixel, so at density 0.75 it is 1 px rather
            // than 0.
            card.setStrokeWidth((int) Math.max(1f, dp));
            card.setStrokeColor(MaterialColors.getColor(context, R.attr.colorOutlineVariant, 0));
            card.setCardBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurfaceVariant, 0));

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (dp * 14);
            row.setPadding(pad, mv, pad / 2, mv);

            TextView msg = new TextView(context);
            // Width 0 with weight 1 makes the message take the space left after the button's
            // wrapped width, so long text wraps rather than pushing the button out.
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(0, -2, 1f);
            msg.setLayoutParams(mlp);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so 13 scales with the user's font size.
            msg.setTextSize(2, 13f);
            msg.setTextColor(MaterialColors.getColor(context, R.attr.colorOnSurfaceVariant, 0));

            MaterialButton btn = new MaterialButton(context, null, R.attr.materialButtonOutlinedStyle);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-2, -2);
            btn.setLayoutParams(blp);
            btn.setText("Hide");
            // Zeroing both minimum heights and the top and bottom insets keeps the outlined button
            // from making the card taller than the text row.
            btn.setMinHeight(0);
            btn.setMinimumHeight(0);
            btn.setInsetTop(0);
            btn.setInsetBottom(0);

            row.addView(msg);
            row.addView(btn);
            card.addView(row);
            return new MessageViewHolder(card, msg, btn);
        }
    }

    /**
     * One-row adapter that prints a fixed note in the primary colour; DayScheduleConsumer places
     * it before a timetable list when any class carries simulated attendance.
     */
    public static final class OverrideNoteAdapter extends RecyclerView.Adapter<OverrideNoteAdapter.OverrideNoteViewHolder> {
        public static final class OverrideNoteViewHolder extends RecyclerView.ViewHolder {
            public final TextView messageText;

            public OverrideNoteViewHolder(TextView tv) {
                super(tv);
                this.messageText = tv;
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull OverrideNoteViewHolder holder, int position) {
            holder.messageText.setText("Simulated attendance is shown on each class. Official VTOP is unchanged.");
        }

        @NonNull
        @Override
        public OverrideNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            float dp = context.getResources().getDisplayMetrics().density;
            
            TextView tv = new TextView(context);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
            int h = (int) (24 * dp);
            int top = (int) (4 * dp);
            // Side margins line up with the summary card's 24 dp, and there is no bottom margin,
            // so the note sits directly above the first class.
            lp.setMargins(h, top, h, 0);
            tv.setLayoutParams(lp);
            tv.setTextSize(2, 13f);
            tv.setTextColor(MaterialColors.getColor(context, R.attr.colorPrimary, 0));
            
            return new OverrideNoteViewHolder(tv);
        }
    }
}
