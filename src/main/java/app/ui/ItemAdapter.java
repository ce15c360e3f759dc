/*
 * Binds profile items into cards with an icon, a title from a string resource or plain text, and a
 * click listener. Items with an extra fragment also get a progress bar in the extra container.
 * They also get a CallbackDispatcher registered for "syncDataState" results on that fragment's
 * parent fragment manager, which is then fed the activity's current state at once.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackDispatcher;

import app.home.SettingsFragment;

import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.ActionClickListener;
import com.mitavan.studentcc.activities.MainActivity;

import tk.fenrenix.vtopchennai.R;

public final class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before the adapter is attached; getItemCount reads its length, so null throws.
     */
    public SettingsFragment.ProfileItem[] items;

    @Override
    public final int getItemCount() {
        return items.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        SettingsFragment.ProfileItem item = items[position];

        MaterialCardView cardView = vh.cardView;

        // Views are looked up from the card on every bind; the holder keeps only the card.
        ImageView imageView = cardView.findViewById(R.id.image_view_icon);
        TextView textView = cardView.findViewById(R.id.text_view_title);

        Context context = cardView.getContext();
        imageView.setImageDrawable(ContextCompat.getDrawable(context, item.icon));

        // A titleRes of zero means no string resource, so the plain title is used, with null shown
        // as empty text.
        if (item.titleRes != ItemViewHolder.defaultValue) {
            textView.setText(item.titleRes);
        } else {
            String title = item.title;
            if (title == null) {
                title = "";
            }
            textView.setText(title);
        }

        // A new listener on each bind carries this holder and item, so a recycled card never acts
        // for its previous item.
        cardView.setOnClickListener(new ActionClickListener(6, vh, item));

        if (item.extra != null) {
            SettingsFragment.FragmentHolder fh = item.extra;
            int marker = SettingsFragment.marker;
            Fragment fragment = fh.fragment;
            // Dereferences the fragment, so a null one fails here with a NullPointerException.
            fragment.getClass();
            ProgressBar progressBar = new ProgressBar(cardView.getContext());
            RelativeLayout layout = cardView.findViewById(R.id.relative_layout_extra_container);

            layout.addView(progressBar);

            FragmentResultListener dispatcher = new CallbackDispatcher(12, cardView, layout);
            // The listener is tied to the fragment's lifecycle and is dropped once that fragment
            // is destroyed.
            fragment.getParentFragmentManager().setFragmentResultListener("syncDataState", fragment, dispatcher);
            // "syncDataState" comes only when the state changes (the tab switch posts it while the tab
            // before still listens), so the row starts from the state the app is in.
            dispatcher.onFragmentResult("syncDataState", ((MainActivity) fragment.requireActivity()).syncDataState);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be a MaterialCardView, or this cast throws.
        return new ItemViewHolder((MaterialCardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_profile, parent, false));
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public static final int defaultValue;
        public final MaterialCardView cardView;

        static {
            defaultValue = 0;
        }

        public ItemViewHolder(MaterialCardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}
