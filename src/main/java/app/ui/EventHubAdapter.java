package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.ActionClickListener;
import com.mitavan.studentcc.models.EventHubEvent;

import java.util.ArrayList;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

/**
 * The EventHub event list: one row per event with its date and venue, title, and category and fee.
 * A tap (snackbar ActionClickListener kind 3) opens the event's page in the browser.
 */
public final class EventHubAdapter extends RecyclerView.Adapter<EventHubAdapter.EventViewHolder> {
    /** The shown events; the owner replaces the list and calls notifyDataSetChanged. */
    public List<EventHubEvent> items = new ArrayList<>();
    /** The context the rows were created in, used to start the browser. */
    public Context context;

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calendar_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        EventHubEvent event = items.get(position);
        String date = event.getFormattedDate();
        holder.date.setText(event.venue == null || event.venue.isEmpty() ? date : date + " · " + event.venue);
        holder.title.setText(event.title);
        String fee = event.getFeeDisplay();
        String category = event.category == null ? "" : event.category.trim();
        holder.category.setText(fee.isEmpty() ? category : category.isEmpty() ? fee : category + " · " + fee);
        holder.itemView.setOnClickListener(new ActionClickListener(3, this, event));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        public final TextView date;
        public final TextView title;
        public final TextView category;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.event_date);
            title = itemView.findViewById(R.id.event_text);
            category = itemView.findViewById(R.id.event_category);
        }
    }
}
