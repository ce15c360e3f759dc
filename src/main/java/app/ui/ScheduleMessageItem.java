/*
 * Serves as an adapter of exactly one row, built in code rather than inflated, that stands in for
 * a list. Its fields are fixed at construction; onCreateViewHolder builds a centred column of
 * title, message and outlined button, and onBindViewHolder fills it, hiding the title when it is
 * null and the button when there is no action.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;

import app.listeners.ClickActionListener;
import tk.fenrenix.vtopchennai.R;

/**
 * One-row list shown in place of a schedule or list: an optional title, a message and an
 * optional action button. Type 1 is an error (shown in the error colour); other types are plain
 * notices such as "no classes".
 */
public class ScheduleMessageItem extends RecyclerView.Adapter<ScheduleMessageItem.Layout> {

    /** The button of a message row. */
    public interface ScheduleMessageAction {
        /** Label of the button as a string resource. */
        int getLabelRes();

        /** Runs when the button is tapped. */
        void onAction();

        /** A label built at run time; when null, getLabelRes() is used. */
        default String getTitle() {
            // Returning null makes onBindViewHolder fall back to the string resource from
            // getLabelRes.
            return null;
        }
    }

    public static final class Layout extends RecyclerView.ViewHolder {
        public static final int DEFAULT_FLAG = 0;
        public final TextView title;
        public final TextView message;
        public final MaterialButton button;

        public Layout(LinearLayout view, TextView title, TextView message, MaterialButton button) {
            super(view);
            this.title = title;
            this.message = message;
            this.button = button;
        }
    }

    public final int type;
    public final String title;
    public final String message;
    public final ScheduleMessageAction action;

    /**
     * No title and no button; the type alone decides the message colour.
     */
    public ScheduleMessageItem(int type, String message) {
        this(type, null, message, null);
    }

    public ScheduleMessageItem(int type, String message, ScheduleMessageAction action) {
        this(type, null, message, action);
    }

    /**
     * Every titled item gets type 0, so a titled message never takes the error colour.
     */
    public ScheduleMessageItem(String title, String message, ScheduleMessageAction action) {
        this(0, title, message, action);
    }

    private ScheduleMessageItem(int type, String title, String message, ScheduleMessageAction action) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.action = action;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at one, so onBindViewHolder never reads its position.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull Layout holder, int position) {
        Context context = holder.itemView.getContext();
        holder.title.setText(title);
        // GONE rather than INVISIBLE, so a missing title takes no space above the message.
        holder.title.setVisibility(title == null ? android.view.View.GONE : android.view.View.VISIBLE);
        holder.message.setText(message);
        // The last argument, 0, is the colour used when the theme does not define the attribute.
        holder.message.setTextColor(MaterialColors.getColor(context,
                type == 1 ? R.attr.colorError : R.attr.colorOnSurfaceVariant, 0));
        if (action == null) {
            holder.button.setVisibility(android.view.View.GONE);
            // Clearing the listener as well as hiding the button keeps a click handler from an
            // earlier bind from lingering.
            holder.button.setOnClickListener(null);
        } else {
            String label = action.getTitle();
            // A label built at run time wins; otherwise the resource is resolved against the row's
            // context.
            holder.button.setText(label != null ? label : context.getString(action.getLabelRes()));
            holder.button.setVisibility(android.view.View.VISIBLE);
            holder.button.setOnClickListener(new ClickActionListener(action, 1));
        }
    }

    @NonNull
    @Override
    public Layout onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // density turns dp into pixels; at density 2.0 the 24 dp padding is 48 px, and at 1.5 the
        // 8 dp margin is 12 px, with the int cast truncating any fraction.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the column spans the list's width and is as
        // tall as its content.
        column.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        int pad = (int) (24 * dp);
        column.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the sizes follow the user's font scale.
        title.setTextSize(2, 16f);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(MaterialColors.getColor(context, R.attr.colorOnSurface, 0));

        TextView message = new TextView(context);
        message.setTextSize(2, 14f);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-2, -2);
        mlp.topMargin = (int) (8 * dp);
        message.setLayoutParams(mlp);

        // The theme attribute as the third argument gives the button the outlined style.
        MaterialButton button = new MaterialButton(context, null, R.attr.materialButtonOutlinedStyle);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-2, -2);
        blp.topMargin = (int) (12 * dp);
        button.setLayoutParams(blp);

        column.addView(title);
        column.addView(message);
        // The three views are added in this order, which fixes title above message above button.
        column.addView(button);
        return new Layout(column, title, message, button);
    }
}
