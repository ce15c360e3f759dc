package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.SpotlightDao;

import app.listeners.ClickActionListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

/**
 * Spotlight, laid over the main screen: the announcements the full sync stored (SpotlightDao)
 * followed by the built-in ones (SpotlightMergeObserver), which then marks the stored ones read.
 */
public class EventListFragment extends Fragment {
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 4;

    public RecyclerView recyclerView;
    public TextView stateView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spotlight, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar_spotlight);
        toolbar.setNavigationOnClickListener(new ClickActionListener(this, 9));
        // The page lies over the current screen, so touches must not fall through to it.
        view.setOnTouchListener(new ConsumeTouchListener(0));
        this.recyclerView = view.findViewById(R.id.recycler_view_spotlight);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.stateView = view.findViewById(R.id.text_view_spotlight_state);
        SpotlightDao dao = AppDatabase.getInstance(requireContext().getApplicationContext()).spotlightDao();
        dao.getAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SpotlightMergeObserver(this, dao));
    }

    /** Replaces the list by a message: the error's (STATE_ERROR) or "no announcements" (STATE_EMPTY). */
    public static void showState(EventListFragment fragment, int state, String message) {
        if (fragment.getView() == null) return;
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.stateView.setText(state == STATE_ERROR ? message : fragment.getString(R.string.spotlight_empty));
        fragment.stateView.setVisibility(View.VISIBLE);
    }
}
