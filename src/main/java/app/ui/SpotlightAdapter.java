/*
 * Shows a list handed in by the caller in the platform's two-line rows. The constructor keeps the
 * reference itself, so the caller and the adapter share one list.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.Spotlight;

import java.util.List;

/**
 * The Spotlight list: one row per announcement, its category over its text. A row with a link
 * opens it in the browser.
 */
public final class SpotlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<Spotlight> items;

    public SpotlightAdapter(List<Spotlight> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Spotlight item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.category);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.announcement);
        // A null link sets a null listener, which also removes a handler left on a recycled row;
        // an empty link still gets a handler.
        holder.itemView.setOnClickListener(item.link == null ? null : v -> AppHelper.openUrl(v.getContext(), item.link));
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list, so the caller must notify after changing it.
        return items.size();
    }
}
