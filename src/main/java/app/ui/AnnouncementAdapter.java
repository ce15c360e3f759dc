/*
 * Turns an array of SettingsFragment.ProfileItem into list rows, one per entry, each inflated from
 * layout_item_announcement as a LinearLayout. Binding sets the icon drawable, title and
 * description, makes the row clickable and focusable only when the item has an action, and widens
 * the margins of the last row. The items array is read on every call, so it must be assigned
 * before the adapter is attached and replaced only together with a change notification.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import app.home.SettingsFragment;

import tk.fenrenix.vtopchennai.R;

public final class AnnouncementAdapter extends RecyclerView.Adapter {
  /**
   * Assigned from outside; a null array throws at getItemCount, and the positions RecyclerView
   * passes index straight into it.
   */
  public SettingsFragment.ProfileItem[] items;

  @Override
  public int getItemCount() {
    return items.length;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AnnouncementViewHolder announcementHolder = (AnnouncementViewHolder) holder;
    SettingsFragment.ProfileItem item = items[position];
    ImageView iconImageView = announcementHolder.container.findViewById(R.id.image_view_icon);
    TextView titleTextView = announcementHolder.container.findViewById(R.id.text_view_title);
    TextView descriptionTextView =
        announcementHolder.container.findViewById(R.id.text_view_description);
    iconImageView.setImageDrawable(
        ContextCompat.getDrawable(
            announcementHolder.container.getContext(), item.icon));
    titleTextView.setText(item.title);
    descriptionTextView.setText(item.description);

    // Items without an action have their click listener and clickable flag cleared.
    if (item.action != null) {
      announcementHolder.container.setClickable(true);
      announcementHolder.container.setFocusable(true);
      // The listener is given the holder and the bound item, so a reused row clicks through to the
      // item it currently shows.
      announcementHolder.container.setOnClickListener(
          new com.google.android.material.snackbar.ActionClickListener(1, announcementHolder, item));
    } else {
      announcementHolder.container.setOnClickListener(null);
      announcementHolder.container.setClickable(false);
      announcementHolder.container.setFocusable(false);
    }

    // The last item gets extra margins
    if (position == items.length - 1) {
      ViewGroup.MarginLayoutParams layoutParams =
          (ViewGroup.MarginLayoutParams) announcementHolder.container.getLayoutParams();
      // Density converts dp to pixels: at density 2.0 the margins are 40 px horizontally and 20 px
      // vertically, truncated by the int cast.
      float scale = announcementHolder.container.getContext().getResources().getDisplayMetrics().density;
      int horizontalMargin = (int) (20 * scale);
      int verticalMargin = (int) (10 * scale);
      // setMargins zeroes left and right; start and end are set afterwards so they follow the
      // layout direction.
      layoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
      layoutParams.setMarginStart(horizontalMargin);
      layoutParams.setMarginEnd(horizontalMargin);
      announcementHolder.container.setLayoutParams(layoutParams);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
    // passed so the layout's params are built.
    LinearLayout container =
        (LinearLayout)
            LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_announcement, viewGroup, false);

    return new AnnouncementViewHolder(container);
  }

  public static final class AnnouncementViewHolder extends RecyclerView.ViewHolder {
    public static final int TYPE_ITEM = 0;
    public final LinearLayout container;

    public AnnouncementViewHolder(LinearLayout container) {
      super(container);
      this.container = container;
    }
  }
}
