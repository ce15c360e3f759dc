/*
 * Shows faculty cards with name, designation, school, location and a favourite star. Favourites
 * live as a string set under "faculty_favorites" in the app preferences, keyed by
 * FacultyFavorites.favoriteKey. Each holder re-reads that set whenever it draws or toggles. A
 * toggle writes the updated set back, restyles the card and asks the owning FacultyFragment to
 * refresh its list.
 */
package app.ui.screens;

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
import com.mitavan.studentcc.helpers.FacultyFavorites;
import com.mitavan.studentcc.helpers.PreferencesHelper;
import com.mitavan.studentcc.models.Faculty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.home.FacultyFragment;

import tk.fenrenix.vtopchennai.R;

public final class FacultyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions index straight into this list, which is held by reference, so changes to it need a
     * matching notify call.
     */
    public final List<Faculty> faculties;
    public final FavoriteChangeListener favoriteListener;

    /**
     * Declares no methods; the holder casts the listener to FacultyFragment to refresh.
     */
    public interface FavoriteChangeListener {
        // Callback when a faculty's favorite status changes
    }

    public FacultyAdapter(ArrayList<Faculty> faculties, FacultyFragment favoriteListener) {
        this.faculties = faculties;
        this.favoriteListener = favoriteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faculty, parent, false);
        // Every created holder shares the adapter's listener.
        return new FacultyViewHolder(view, favoriteListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FacultyViewHolder viewHolder = (FacultyViewHolder) holder;
        Faculty faculty = faculties.get(position);
        // The bound faculty is stored on the holder because toggleFavorite reads it later.
        viewHolder.faculty = faculty;

        viewHolder.nameView.setText(faculty.getEmpName());
        viewHolder.designationView.setText(faculty.getEmpDesignation());

        String schoolAbbr = faculty.getEmpSchoolAbbr();
        // The abbreviation is used unless it is null, empty or the literal "SELECT". Otherwise the
        // full school name is shown, which may itself be null.
        String schoolDisplay = (schoolAbbr != null && !schoolAbbr.isEmpty() && !schoolAbbr.equals("SELECT"))
                ? schoolAbbr : faculty.getEmpSchool();

        viewHolder.schoolView.setText(schoolDisplay);
        String building = faculty.getEmpLocationBuilding();
        String cabin = faculty.getEmpLocationCabin();

        // If the building is usable, the text is "📍 building" plus ", cabin" when the cabin is
        // usable too. If only the cabin is usable the view is hidden, and if neither is usable
        // "Location: Not Available" is shown. For example, a null building with cabin "A12" hides
        // the view.
        if ((building != null && !building.equals("Not Available")) ||
                (cabin != null && !cabin.equals("Not Available"))) {

            if (building != null && !building.equals("Not Available")) {
                if (cabin != null && !cabin.equals("Not Available")) {
                    viewHolder.locationView.setText("📍 " + building + ", " + cabin);
                } else {
                    viewHolder.locationView.setText("📍 " + building);
                }
                viewHolder.locationView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.locationView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.locationView.setText("Location: Not Available");
            viewHolder.locationView.setVisibility(View.VISIBLE);
        }

        // Star and stroke are reapplied on every bind, so a recycled holder never keeps another
        // faculty's favourite styling.
        viewHolder.updateFavoriteView(viewHolder.itemView.getContext(), faculty);

        viewHolder.favoriteButton.setOnClickListener(v -> viewHolder.toggleFavorite());
        viewHolder.card.setOnClickListener(new com.google.android.material.snackbar.a_2(4, viewHolder, faculty));
    }

    @Override
    public int getItemCount() {
        return faculties.size();
    }

    public static final class FacultyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Serves both as the stroke width and as the stroke colour for non-favourites; colour 0 is
         * fully transparent ARGB.
         */
        public static final int ZERO = 0;
        public final MaterialCardView card;
        public final TextView nameView;
        public final TextView designationView;
        public final TextView schoolView;
        public final TextView locationView;
        public final ImageButton favoriteButton;
        public final FavoriteChangeListener favoriteListener;
        public Faculty faculty;

        public FacultyViewHolder(View itemView, FavoriteChangeListener favoriteListener) {
            super(itemView);
            this.card = (MaterialCardView) itemView;
            this.nameView = itemView.findViewById(R.id.text_view_faculty_name);
            this.designationView = itemView.findViewById(R.id.text_view_faculty_designation);
            this.schoolView = itemView.findViewById(R.id.text_view_faculty_school);
            this.locationView = itemView.findViewById(R.id.text_view_faculty_location);
            this.favoriteButton = itemView.findViewById(R.id.button_favorite);
            this.favoriteListener = favoriteListener;
        }

        /**
         * Flips this faculty's key in the loaded set and writes the whole set back with apply. The
         * view is then redrawn from preferences, and the fragment list is refreshed.
         */
        public void toggleFavorite() {
            Context context = itemView.getContext();
            Faculty f = faculty;

            HashSet<String> favs = FacultyFavorites.loadFavorites(context);
            String key = FacultyFavorites.favoriteKey(f);
            if (favs.contains(key)) {
                favs.remove(key);
            } else {
                favs.add(key);
            }

            PreferencesHelper.getAppPrefs(
                            context.getApplicationContext())
                    .edit()
                    .putStringSet("faculty_favorites", favs)
                    .apply();

            updateFavoriteView(context, faculty);

            // The refresh runs only with a non-null listener, which must be a FacultyFragment.
            if (favoriteListener != null) {
                ((FacultyFragment) favoriteListener).fragment.refreshList();
            }
        }

        public void updateFavoriteView(Context context, Faculty faculty) {
            HashSet<String> favs = FacultyFavorites.loadFavorites(context);
            // The set is loaded again here so the styling reflects what is stored, not a cached
            // copy.
            boolean isFav = favs.contains(FacultyFavorites.favoriteKey(faculty));

            int iconRes = isFav ? R.drawable.ic_star_24 : R.drawable.ic_star_border_24;
            favoriteButton.setImageResource(iconRes);

            int primary = MaterialColors.getColor(itemView, R.attr.colorPrimary);
            int variant = MaterialColors.getColor(itemView, R.attr.colorOnSurfaceVariant);
            favoriteButton.setImageTintList(ColorStateList.valueOf(isFav ? primary : variant));

            // The 2dp stroke is converted to pixels; at density 3.0 it is 6 px.
            int stroke = isFav ? (int) (2 * context.getResources().getDisplayMetrics().density) : ZERO;
            card.setStrokeWidth(stroke);
            card.setStrokeColor(isFav ? primary : ZERO);
        }
    }
}
