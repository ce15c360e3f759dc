/*
 * Builds the settings list as sections made in code. Each row is a vertical SubjectCardLayout with
 * a bold title in the theme's primary color above a nested RecyclerView. Binding sets the title
 * from a string resource and gives the nested list a fresh ItemAdapter over that section's items.
 * titleIds and itemsBySection are parallel arrays indexed by position, and titleIds sets the
 * count.
 */
package app.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;

import app.home.SettingsFragment;

import tk.fenrenix.vtopchennai.R;

public final class SectionAdapter extends RecyclerView.Adapter {
    public int[] titleIds;
    /**
     * Must be at least as long as titleIds, since each bound position indexes it.
     */
    public SettingsFragment.ProfileItem[][] itemsBySection;

    @Override
    public final int getItemCount() {
        return titleIds.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder vh = (SectionViewHolder) holder;
        int titleId = titleIds[position];
        SettingsFragment.ProfileItem[] items = itemsBySection[position];
        SubjectCardLayout container = vh.container;
        String title = container.getContext().getString(titleId);
        container.titleView.setText(title);

        // A new adapter on each bind replaces the nested one, so a recycled section shows only its
        // new items.
        ItemAdapter adapter = new ItemAdapter();
        adapter.items = items;
        container.recyclerView.setAdapter(adapter);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SubjectCardLayout container = new SubjectCardLayout(parent.getContext());
        // density turns dp into pixels: at 2.625, the 20, 10 and 5 dp paddings become 52, 26 and
        // 13 px after truncation.
        float density = container.getContext().getResources().getDisplayMetrics().density;
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the final color, not a reference to it.
        container.getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        container.titleView = new AppCompatTextView(container.getContext());

        int horizontalPadding = (int) (density * 20);
        int topPadding = (int) (density * 10);
        int bottomPadding = (int) (density * 5);
        container.titleView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        // The size is in sp, the default unit of setTextSize.
        container.titleView.setTextSize(15);
        container.titleView.setTextColor(typedValue.data);
        container.titleView.setTypeface(container.titleView.getTypeface(), Typeface.BOLD);
        container.addView(container.titleView);

        container.recyclerView = new RecyclerView(container.getContext());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: full width, with height taken from the
        // content.
        RecyclerView.LayoutParams recyclerLp = new RecyclerView.LayoutParams(-1, -2);
        container.recyclerView.setLayoutParams(recyclerLp);
        container.recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        container.addView(container.recyclerView);

        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(-1, -2);
        container.setLayoutParams(containerLp);
        // Vertical orientation stacks the title above the list; LinearLayout defaults to
        // horizontal.
        container.setOrientation(LinearLayout.VERTICAL);

        return new SectionViewHolder(container);
    }

    /** A section: its title above the list of its items. */
    public static final class SubjectCardLayout extends LinearLayout {
        /**
         * Both are null until onCreateViewHolder fills them.
         */
        public AppCompatTextView titleView;
        public RecyclerView recyclerView;

        public SubjectCardLayout(Context context) {
            super(context);
        }
    }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public final SubjectCardLayout container;

        public SectionViewHolder(SubjectCardLayout container) {
            super(container);
            this.container = container;
        }
    }
}
