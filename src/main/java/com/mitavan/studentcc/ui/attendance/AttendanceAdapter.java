package com.mitavan.studentcc.ui.attendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The class-by-class attendance records of DetailedAttendanceActivity, newest first as the query
 * gives them. Each row shows the date and session, then the status (and remarks); when records of
 * several courses are listed, the course title (from courseTitles, keyed by course id) follows.
 */
public final class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.RecordViewHolder> {
    /** Course id to display title, filled by the courses query (CallbackDispatcher). */
    public final HashMap<Integer, String> courseTitles = new HashMap<>();
    public final ArrayList<AttendanceRecord> records = new ArrayList<>();
    /** Whether the records belong to more than one course, so rows name their course. */
    public boolean mixed;

    /** Replaces the shown records. */
    public final void setRecords(List<?> list) {
        records.clear();
        for (Object item : list) {
            records.add((AttendanceRecord) item);
        }
        Integer first = records.isEmpty() ? null : records.get(0).courseId;
        mixed = false;
        for (AttendanceRecord record : records) {
            if (record.courseId == null ? first != null : !record.courseId.equals(first)) mixed = true;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecordViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        AttendanceRecord record = records.get(position);
        String date = record.dateString != null && !record.dateString.isEmpty() ? record.dateString
                : record.date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(record.date)) : "";
        String first = record.session != null && !record.session.isEmpty() ? date + " \u00b7 " + record.session : date;
        StringBuilder second = new StringBuilder(record.status != null ? record.status : "");
        if (record.remarks != null && !record.remarks.isEmpty()) {
            second.append(" (").append(record.remarks).append(')');
        }
        if (mixed) {
            String title = courseTitles.get(record.courseId);
            if (title != null) second.append(" \u00b7 ").append(title);
        }
        holder.primary.setText(first);
        holder.secondary.setText(second);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static final class RecordViewHolder extends RecyclerView.ViewHolder {
        public final TextView primary;
        public final TextView secondary;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            primary = itemView.findViewById(android.R.id.text1);
            secondary = itemView.findViewById(android.R.id.text2);
        }
    }
}
