/*
 * Turns each leave application in a list into one of the platform's two-line rows. All text is
 * rebuilt at bind time from the application's getters, so a recycled row keeps nothing from its
 * earlier use.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.LeaveApplication;

import java.util.ArrayList;

/**
 * The leave history under the active leave card: one two-line row per application, the type and
 * status above, the dates, visit place and remarks below. The owner fills items and notifies.
 */
public final class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveViewHolder> {
    /**
     * Final, so callers fill or clear this same list rather than replace it, then notify.
     */
    public final ArrayList<LeaveApplication> items = new ArrayList<>();

    @NonNull
    @Override
    public LeaveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new LeaveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaveViewHolder holder, int position) {
        LeaveApplication leave = items.get(position);
        holder.title.setText(leave.getLeaveTypeDisplay() + " \u2022 " + leave.getStatusDisplay());
        // Example: from A, to B, visit place "Home", remarks null gives "A to B • Home" on one
        // line; with remarks "Sick" a second line "Sick" follows.
        StringBuilder details = new StringBuilder(leave.getFromDate() + " to " + leave.getToDate());
        // The place and its bullet are skipped when the place is null or empty, so no dangling
        // separator appears.
        if (leave.getVisitPlace() != null && !leave.getVisitPlace().isEmpty()) details.append(" \u2022 ").append(leave.getVisitPlace());
        if (leave.getRemarks() != null && !leave.getRemarks().isEmpty()) details.append("\n").append(leave.getRemarks());
        // setText takes the builder as a CharSequence, so no toString call is needed.
        holder.details.setText(details);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class LeaveViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView details;

        public LeaveViewHolder(@NonNull View itemView) {
            super(itemView);
            // text1 and text2 are the two text ids that simple_list_item_2 provides.
            title = itemView.findViewById(android.R.id.text1);
            details = itemView.findViewById(android.R.id.text2);
        }
    }
}
