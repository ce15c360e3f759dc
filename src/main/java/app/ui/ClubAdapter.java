package app.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.ActionClickListener;
import com.mitavan.studentcc.models.EventClub;

import java.util.ArrayList;
import java.util.List;

/**
 * The EventHub club filter: one checkable chip per club, the selected one checked. A tap (snackbar
 * ActionClickListener kind 2) selects the club and hands it to the selection listener; the "All"
 * entry (id "0", the hub's own "no club" value) stands for the cached list of all events.
 */
public final class ClubAdapter extends RecyclerView.Adapter<ClubAdapter.ClubViewHolder> {

    /** Told which club was chosen. */
    public interface ClubSelectionListener {
        void onClubSelected(EventClub club);
    }

    public final ArrayList<EventClub> clubs = new ArrayList<>();
    public String selectedId = "0";
    public ClubSelectionListener selectionListener;

    /** Shows the clubs after an "All" entry (none while the list is empty) and keeps the listener. */
    public final void setClubs(List<EventClub> list, ClubSelectionListener listener) {
        clubs.clear();
        if (list != null && !list.isEmpty()) {
            clubs.add(new EventClub("0", "All"));
            clubs.addAll(list);
        }
        selectionListener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Chip chip = new Chip(parent.getContext());
        chip.setCheckable(true);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart((int) (8 * parent.getResources().getDisplayMetrics().density));
        chip.setLayoutParams(params);
        return new ClubViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ClubViewHolder holder, int position) {
        EventClub club = clubs.get(position);
        holder.chip.setText(club.name);
        holder.chip.setChecked(club.id != null && club.id.equals(selectedId));
        holder.chip.setOnClickListener(new ActionClickListener(2, this, club));
    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    public static final class ClubViewHolder extends RecyclerView.ViewHolder {
        public final Chip chip;

        public ClubViewHolder(@NonNull Chip chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
