/*
 * Binds a list of events into the platform's two-line rows, one per event. Row views are found by
 * id on every bind, so the holder keeps no fields and the adapter never notifies itself of changes
 * to the list.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.EventHubEvent;

import java.util.ArrayList;
import java.util.List;

/** A plain event list (EventsObserver): one row per event, its title over its date and venue. */
public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The shown events; set before the adapter is attached. */
    public List<EventHubEvent> events = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the inflated row.
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EventHubEvent event = events.get(position);
        // With a null or empty venue the second line is the date alone; with venue "Hall A" it
        // reads the date, a middle dot, then "Hall A".
        String date = event.getFormattedDate();
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(event.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2))
                .setText(event.venue == null || event.venue.isEmpty() ? date : date + " \u00b7 " + event.venue);
    }

    @Override
    public int getItemCount() {
        // The count follows the public list directly, so whoever replaces or edits it must call a
        // notify method.
        return events.size();
    }
}
