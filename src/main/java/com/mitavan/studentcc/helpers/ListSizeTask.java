/*
 * RxJava Action holding a list and a mode number. When run, every mode only calls size on the held
 * list, so running it changes no state.
 */
package com.mitavan.studentcc.helpers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Action;

public final class ListSizeTask implements Action {
    public final int mode;
    public final List items;

    public ListSizeTask(String str, int i, ArrayList arrayList) {
        this.mode = i;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int i = this.mode;
        List list = this.items;
        switch (i) {
            case 0:
                list.size();
                return;
            default:
                list.size();
                return;
        }
    }
}
