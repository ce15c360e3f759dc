/*
 * Applies a payload to a component later, as a Runnable, with the branch chosen by kind. Kind 0
 * appends a loaded page of faculties to a FacultyListFragment. Any other kind hands a JSONArray to
 * VTOPService.processJsonArray with the next index.
 */
package app.screens;

import android.content.ComponentCallbacks;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final ComponentCallbacks component;
    public final Object payload;
    /**
     * For kind 0, the adapter position where the new rows begin. For other kinds, one below the
     * index that is passed on.
     */
    public final int index;

    public DeferredTask(ComponentCallbacks componentCallbacks, Object obj, int i, int i2) {
        this.kind = i2;
        this.component = componentCallbacks;
        this.payload = obj;
        this.index = i;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int i = this.index;
        Object payload = this.payload;
        ComponentCallbacks component = this.component;
        switch (kind) {
            case 0:
                FacultyListFragment facultyListFragment = (FacultyListFragment) component;
                List list = (List) payload;
                int initialPage = FacultyListFragment.INITIAL_PAGE;
                // A page that arrives after the fragment is detached is dropped, so neither the
                // list nor pageIndex changes.
                if (facultyListFragment.isAdded()) {
                    facultyListFragment.filteredFaculties.addAll(list);
                    // The adapter is told of list.size() new rows starting at index. For example,
                    // index 20 and 10 items announce rows 20 to 29.
                    facultyListFragment.adapter.notifyItemRangeInserted(i, list.size());
                    facultyListFragment.pageIndex++;
                    facultyListFragment.loadingPage = false;
                    facultyListFragment.updateEmptyState(null, facultyListFragment.filteredFaculties.isEmpty());
                    return;
                }
                return;
            default:
                VTOPService vTOPService = (VTOPService) component;
                JSONArray jSONArray = (JSONArray) payload;
                HashMap hashMap = VTOPService.CACHE;
                // Passes the next index, so a task built with 3 calls processJsonArray with 4.
                vTOPService.processJsonArray(jSONArray, i + 1);
                return;
        }
    }
}
