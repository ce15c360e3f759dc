/*
 * Lists the available themes as cards showing name, description and two colour swatches resolved
 * from each theme's colour resource ids. The selected card is the one whose name equals
 * selectedThemeName; it gets a thicker primary-coloured stroke and a visible indicator. Card
 * clicks go to ClickActionListener with the holder. themes and selectedThemeName are read at bind
 * time, so changing them shows only after the affected items are rebound.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.mitavan.studentcc.models.Theme;

import java.util.List;

import app.listeners.ClickActionListener;
import tk.fenrenix.vtopchennai.R;

public final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    public List<Theme> themes;
    public String selectedThemeName;
    public ThemeClickListener listener;

    public interface ThemeClickListener {
    }

    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final MaterialCardView card;
        public final View primaryColorView;
        public final View containerColorView;
        public final TextView nameText;
        public final TextView descriptionText;
        public final View selectedIndicator;
        /**
         * ThemeViewHolder is an inner class, so each holder keeps this reference to the adapter
         * that created it.
         */
        public final ThemeAdapter adapter = ThemeAdapter.this;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.theme_card);
            primaryColorView = itemView.findViewById(R.id.primary_color_view);
            containerColorView = itemView.findViewById(R.id.primary_container_color_view);
            nameText = itemView.findViewById(R.id.theme_name_text);
            descriptionText = itemView.findViewById(R.id.theme_description_text);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);

            card.setOnClickListener(new ClickActionListener(this, 3));
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the themes list size, so the list must be set before the adapter
        // is attached.
        return this.themes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        Theme theme = this.themes.get(position);
        // The comparison uses equals on names, so a null selectedThemeName selects no card.
        boolean isSelected = theme.getName().equals(this.selectedThemeName);

        Context context = holder.itemView.getContext();

        String name = theme.getName();
        holder.nameText.setText(name);
        holder.descriptionText.setText(theme.getDescription());

        int primaryColorResId = theme.getPrimaryColorResId();
        int color = context.getColor(primaryColorResId);
        holder.primaryColorView.setBackgroundColor(color);

        int primaryContainerColorResId = theme.getPrimaryContainerColorResId();
        int color2 = context.getColor(primaryContainerColorResId);
        holder.containerColorView.setBackgroundColor(color2);

        // Both branches set the indicator, stroke width and stroke colour, so a recycled card
        // never keeps the previous item's highlight. At density 2.75, 3 dp gives 8 px and 1 dp
        // gives 2 px, truncated from 8.25 and 2.75.
        if (isSelected) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            float density = context.getResources().getDisplayMetrics().density;
            int strokeWidth = (int) (density * 3);
            holder.card.setStrokeWidth(strokeWidth);
            int color1 = context.getColor(R.color.colorPrimary);
            holder.card.setStrokeColor(color1);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
            float density2 = context.getResources().getDisplayMetrics().density;
            int strokeWidth2 = (int) (density2 * 1);
            holder.card.setStrokeWidth(strokeWidth2);
            int colorOutline = context.getColor(R.color.colorOutline);
            holder.card.setStrokeColor(colorOutline);
        }
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_theme, parent, false);
        return new ThemeViewHolder(view);
    }
}
