/*
 * Lists mess expenses, binding each row's date, location, amount and an item summary that
 * collapses to two lines. Expanded flags live in expandedStates, keyed by position. Each bind
 * attaches an ExpenseToggleListener that flips the row's flag and asks for a rebind, which redraws
 * the row and attaches a fresh listener.
 */
package app.ui;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.MessExpense;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public final class ExpenseAdapter extends RecyclerView.Adapter {
    /**
     * After this list is replaced or changed, the adapter has to be notified, since RecyclerView
     * doesn't watch it.
     */
    public List<MessExpense> expenses = new ArrayList<>();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
    /**
     * Flags are keyed by adapter position, not by expense, so a reordered or replaced list keeps
     * them on the old positions; a missing key reads as collapsed.
     */
    public final SparseBooleanArray expandedStates = new SparseBooleanArray();

    @Override
    public final int getItemCount() {
        return expenses.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpenseViewHolder vh = (ExpenseViewHolder) holder;
        MessExpense expense = expenses.get(position);
        boolean isExpanded = expandedStates.get(position, false);

        // date is read as epoch milliseconds and shown as day, short month, year and 12-hour time.
        vh.dateView.setText(dateFormat.format(new Date(expense.date)));
        vh.locationView.setText(expense.location != null ? expense.location : "Unknown Location");
        // Two decimals after a minus and rupee sign: 45.5 shows as - ₹45.50, with the locale's
        // decimal mark.
        vh.amountView.setText(String.format(Locale.getDefault(), "- ₹%.2f", expense.amount));

        vh.itemsView.setText(expense.itemsSummary != null ? expense.itemsSummary : "Bill scan");
        // Both branches set the line limit and the ellipsis, since a recycled view keeps whatever
        // the last bind set.
        if (isExpanded) {
            vh.itemsView.setMaxLines(Integer.MAX_VALUE);
            vh.itemsView.setEllipsize(null);
        } else {
            vh.itemsView.setMaxLines(2);
            vh.itemsView.setEllipsize(TextUtils.TruncateAt.END);
        }

        vh.itemView.setOnClickListener(new ExpenseToggleListener(this, isExpanded, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mess_expense, parent, false));
    }

    public final class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public final TextView amountView;
        public final TextView dateView;

        public final TextView itemsView;
        public final TextView locationView;

        public ExpenseViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.text_view_date);
            locationView = itemView.findViewById(R.id.text_view_location);
            amountView = itemView.findViewById(R.id.text_view_amount);
            itemsView = itemView.findViewById(R.id.text_view_items);
        }
    }
}
