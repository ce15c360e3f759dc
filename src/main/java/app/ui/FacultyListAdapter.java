/*
 * Shows faculty cards whose favourite state is read from stored favourites on every bind and
 * toggled in place by the holder. Binding fills name, designation, school and a location line
 * built from building and cabin. Toggling rewrites the stored set under faculty_favorites and
 * restyles the card. When a listener was given, it also asks that listener's host to refresh.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.FacultyFavorites;
import com.mitavan.studentcc.models.Faculty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.fragments.FacultyFavoriteListener;
import app.listeners.ClickActionListener;
import tk.fenrenix.vtopchennai.R;

/**
 * Lists faculty members, each card with a favourite toggle.
 */
public final class FacultyListAdapter extends RecyclerView.Adapter<FacultyListAdapter.FacultyViewHolder> {

    /**
     * This marker type has no methods; holders cast it back to FacultyFavoriteListener in
     * toggleFavorite.
     */
    public interface OnFavoriteChangedListener {
    }

    public final List<Faculty> faculties;
    public final OnFavoriteChangedListener listener;

    public FacultyListAdapter(ArrayList<Faculty> faculties, FacultyFavoriteListener listener) {
        this.faculties = faculties;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.faculties.size();
    }

    @Override
    public void onBindViewHolder(FacultyViewHolder holder, int i) {
        // The holder keeps this faculty so its later click handling acts on the row's current
        // item.
        Faculty faculty = (Faculty) this.faculties.get(i);
        holder.faculty = faculty;
        holder.nameView.setText(faculty.getEmpName());
        holder.designationView.setText(faculty.getEmpDesignation());

        String abbr = faculty.getEmpSchoolAbbr();
        // A missing, empty or SELECT abbreviation falls back to the full school name.
        String school = (abbr == null || abbr.isEmpty() || abbr.equals("SELECT")) ? faculty.getEmpSchool() : abbr;
        holder.schoolView.setText(school);

        String building = faculty.getEmpLocationBuilding();
        String cabin = faculty.getEmpLocationCabin();
        // Null and Not Available both count as missing. Neither part gives the not-available text,
        // only a cabin hides the line, only a building gives the pin and building, and both give
        // e.g. the pin then Block A, 204.
        String location = (building == null || building.equals("Not Available"))
                && (cabin == null || cabin.equals("Not Available"))
                ? "Location: Not Available"
                : (building == null || building.equals("Not Available"))
                ? null
                : (cabin == null || cabin.equals("Not Available"))
                ? "📍 ".concat(building)
                : "📍 " + building + ", " + cabin;

        if (location != null) {
            holder.locationView.setText(location);
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }

        // Favourite styling is recomputed on each bind, since a recycled card may still show
        // another faculty's star and border.
        holder.updateFavoriteIcon(holder.itemView.getContext(), faculty);
        // Both listeners are set anew on every bind; the card's one also captures this faculty.
        holder.favoriteButton.setOnClickListener(new ClickActionListener(holder, 2));
        holder.card.setOnClickListener(new com.google.android.material.snackbar.ActionClickListener(4, holder, faculty));
    }

    @Override
    public FacultyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_faculty, viewGroup, false);
        // Each holder gets the adapter's listener, which toggleFavorite later uses.
        return new FacultyViewHolder(view, this.listener);
    }

    public static final class FacultyViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_FLAG = 0;
        public Faculty faculty;
        public final MaterialCardView card;
        public final TextView nameView;
        public final TextView designationView;
        public final TextView schoolView;
        public final TextView locationView;
        public final ImageButton favoriteButton;
        /**
         * Null when no listener was given; toggleFavorite then skips the host refresh.
         */
        public final OnFavoriteChangedListener clickListener;

        public FacultyViewHolder(View view, OnFavoriteChangedListener listener) {
            super(view);
            this.card = (MaterialCardView) view;
            this.nameView = (TextView) view.findViewById(R.id.text_view_faculty_name);
            this.designationView = (TextView) view.findViewById(R.id.text_view_faculty_designation);
            this.schoolView = (TextView) view.findViewById(R.id.text_view_faculty_school);
            this.locationView = (TextView) view.findViewById(R.id.text_view_faculty_location);
            this.favoriteButton = (ImageButton) view.findViewById(R.id.button_favorite);
            this.clickListener = listener;
        }

        /**
         * Flips this faculty's key in the loaded favourites set, saves the set with apply and
         * restyles this card, then asks the listener's host to refresh. The cast assumes the
         * listener is a FacultyFavoriteListener, the type the adapter constructor takes.
         */
        public void toggleFavorite() {
            Context context = this.itemView.getContext();
            Faculty faculty = this.faculty;
            HashSet<String> favorites = FacultyFavorites.loadFavorites(context);
            // A faculty is a favourite when its key is in the stored set; nothing on Faculty
            // itself marks it.
            String key = FacultyFavorites.favoriteKey(faculty);
            if (favorites.contains(key)) {
                favorites.remove(key);
            } else {
                favorites.add(key);
            }
            // The whole set is written back under faculty_favorites in the app preferences.
            AppHelper.getAppPrefs(context.getApplicationContext())
                    .edit()
                    .putStringSet("faculty_favorites", favorites)
                    .apply();
            updateFavoriteIcon(context, this.faculty);
            if (this.clickListener != null) {
                ((FacultyFavoriteListener) this.clickListener).host.refresh();
            }
        }

        /**
         * Favourites get a filled star tinted colorPrimary and a primary-coloured stroke. Others
         * get an outlined star tinted colorOnSurfaceVariant and no stroke.
         */
        public void updateFavoriteIcon(Context context, Faculty faculty) {
            boolean contains = FacultyFavorites.loadFavorites(context)
                    .contains(FacultyFavorites.favoriteKey(faculty));
            this.favoriteButton.setImageResource(contains ? R.drawable.ic_star_24 : R.drawable.ic_star_border_24);
            int color = MaterialColors.getColor(this.itemView, R.attr.colorPrimary);
            int color2 = MaterialColors.getColor(this.itemView, R.attr.colorOnSurfaceVariant);
            this.favoriteButton.setImageTintList(ColorStateList.valueOf(contains ? color : color2));
            // Density turns 2dp into pixels, e.g. density 3.0 gives a 6px stroke.
            this.card.setStrokeWidth(contains ? (int) (context.getResources().getDisplayMetrics().density * 2.0f) : 0);
            this.card.setStrokeColor(contains ? color : 0);
        }
    }
}
