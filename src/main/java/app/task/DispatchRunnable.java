/*
 * Carries one deferred callback as a Runnable whose kind decides, when run, which target gets the
 * int index and the payload. Fields are final and run() casts target and payload to the types its
 * kind expects.
 */
package app.task;

import com.mitavan.studentcc.services.VTOPService;

import app.home.FacultyFragmentHolder;

import java.util.ArrayList;
import java.util.List;

public final class DispatchRunnable implements Runnable {
    // Selects which deferred callback run() performs.
    public final int kind;
    public final Object payload;
    public final Object target;
    public final int index;

    /**
     * This constructor always sets kind 2, the faculty-list append case.
     */
    public DispatchRunnable(FacultyFragmentHolder target, ArrayList payload, int index) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    public DispatchRunnable(Object target, int index, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        int index = this.index;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((androidx.profileinstaller.b_2) target).b.a(index, payload);
                return;
            case 1:
                ((androidx.profileinstaller.c_2.c_3) target).a(index, payload);
                return;
            case 2:
                FacultyFragmentHolder facultyFragmentHolder = (FacultyFragmentHolder) target;
                List list = (List) payload;
                // If the fragment is no longer added, nothing changes, so isLoading stays true.
                if (facultyFragmentHolder.isAdded()) {
                    facultyFragmentHolder.items.addAll(list);
                    // The index is taken as the first inserted position, so index 20 with 10
                    // loaded items announces positions 20 to 29.
                    facultyFragmentHolder.adapter.notifyItemRangeInserted(index, list.size());
                    facultyFragmentHolder.currentPage++;
                    facultyFragmentHolder.isLoading = false;
                    facultyFragmentHolder.updateEmptyState(null, facultyFragmentHolder.items.isEmpty());
                    return;
                }
                return;
            // Any kind other than 0, 1 or 2 casts target to VTOPService and payload to String, and
            // a mismatch throws ClassCastException.
            default:
                ((VTOPService) target).updateProgress(index, (String) payload);
                return;
        }
    }
}
