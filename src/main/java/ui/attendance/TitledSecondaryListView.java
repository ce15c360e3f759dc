/*
 * Vertically stacked titled list: a bold title in the theme's secondary color sits over a
 * RecyclerView that uses a LinearLayoutManager. The title is indented 40dp on each side, and the
 * container adds 5dp of padding at the bottom.
 */
package ui.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tk.fenrenix.vtopchennai.R;

public final class TitledSecondaryListView extends LinearLayout {
   public AppCompatTextView titleView;
   public RecyclerView recyclerView;

   public TitledSecondaryListView(Context context) {
      super(context);
      float density = this.getContext().getResources().getDisplayMetrics().density;
      TypedValue value = new TypedValue();
      // The resolved data is used as the text color, so colorSecondary must resolve to a color.
      this.getContext().getTheme().resolveAttribute(R.attr.colorSecondary, value, true);
      this.titleView = new AppCompatTextView(this.getContext());
      // The int cast truncates; at density 2 this gives 80, 20, 80 and 12 px.
      this.titleView.setPadding((int)(40.0F * density), (int)(10.0F * density), (int)(40.0F * density), (int)(6.0F * density));
      this.titleView.setTextColor(value.data);
      this.titleView.setTextSize(15.0F);
      AppCompatTextView title = this.titleView;
      // Style 1 makes the title bold.
      title.setTypeface(title.getTypeface(), 1);
      this.addView(this.titleView);
      this.recyclerView = new RecyclerView(this.getContext());
      RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
      this.recyclerView.setLayoutParams(params);
      RecyclerView list = this.recyclerView;
      list.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.addView(this.recyclerView);
      // The container is given RelativeLayout parameters with full width and wrapped height.
      this.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
      // Vertical: the title sits above the list.
      this.setOrientation(LinearLayout.VERTICAL);
      // Adds 5dp of space below the list, for example 10px at density 2.
      this.setPadding(0, 0, 0, (int)(density * 5.0F));
   }
}
