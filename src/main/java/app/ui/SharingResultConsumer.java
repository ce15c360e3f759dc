/*
 * Routes the outcome of a sharing-state load or action to the card's view holder. Successful
 * results are rendered as given. Failures re-render the repository's current state, and failures
 * of user actions also replace the status line with a failure message unless a removal is pending.
 */
package app.ui;

import app.ui.StatisticsSharingAdapter.SharingViewHolder;
import consent.SharingManager;
import io.reactivex.rxjava3.functions.Consumer;
import tk.fenrenix.vtopchennai.R;

public final class SharingResultConsumer implements Consumer<Object> {
    // 0 and 2 render a loaded state, 1 and 3 handle a failure
    public final int type;
    public final SharingViewHolder holder;

    public SharingResultConsumer(SharingViewHolder holder, int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override
    public final void accept(Object o) {
        int t = this.type;
        SharingViewHolder h = this.holder;
        switch (t) {
            case 0:
                SharingManager.SharingState s = (SharingManager.SharingState) o;
                h.render(s);
                break;
            case 1:
                h.render(h.repository.currentState());
                break;
            case 2:
                SharingManager.SharingState s2 = (SharingManager.SharingState) o;
                h.render(s2);
                break;
            // Any type other than 0 to 2 lands here. rawState is the state render just stored, so
            // a pending removal keeps its own status text.
            default:
                h.render(h.repository.currentState());
                SharingManager.SharingState rawState = h.currentState;
                if (rawState == null || !rawState.removalPending) {
                    h.statusText.setText(R.string.studentcc_sharing_failed);
                }
                break;
        }
    }
}
