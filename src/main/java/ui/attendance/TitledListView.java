/*
 * Vertical container built in code: a bold title in the theme's primary color sits above a
 * RecyclerView that uses a LinearLayoutManager. Both children are public fields and are left
 * without text or an adapter here.
 */
package ui.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tk.fenrenix.vtopchennai.R;

public final class TitledListView extends LinearLayout {
   public AppCompatTextView titleView;
   public RecyclerView recyclerView;

   public TitledListView(Context context) {
      super(context);
      float density = this.getContext().getResources().getDisplayMetrics().density;
      TypedValue value = new TypedValue();
      // value.data is used directly as a color, so colorPrimary must resolve to a color value.
      this.getContext().getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
      this.titleView = new AppCompatTextView(this.getContext());
      // Padding is 20, 10, 20 and 5 dp, converted to pixels with truncation; at density 3 that is
      // 60, 30, 60 and 15 px.
      this.titleView.setPadding((int)(20.0F * density), (int)(10.0F * density), (int)(20.0F * density), (int)(density * 5.0F));
      this.titleView.setTextSize(15.0F);
      this.titleView.setTextColor(value.data);
      AppCompatTextView title = this.titleView;
      // Style 1 is Typeface.BOLD, applied on top of the current typeface.
      title.setTypeface(title.getTypeface(), 1);
      this.addView(this.titleView);
      this.recyclerView = new RecyclerView(this.getContext());
      // -1 and -2 stand for MATCH_PARENT width and WRAP_CONTENT height.
      RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
      this.recyclerView.setLayoutParams(params);
      RecyclerView list = this.recyclerView;
      list.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.addView(this.recyclerView);
      this.setLayoutParams(new LayoutParams(-1, -2));
      // Vertical, which puts the title above the list.
      this.setOrientation(LinearLayout.VERTICAL);
   }
}
