/*
 * A task holding a kind code and a list, whose run only reads the list's size. Every kind takes
 * the same path, and the result is discarded.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ListSizeTask implements h9.a_2 {
    public final int kind;
    public final List items;

    /**
     * The name argument is not stored.
     */
    public ListSizeTask(String name, int kind, ArrayList items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        List items = this.items;
        switch (kind) {
            case 0:
                items.size();
                return;
            default:
                items.size();
                return;
        }
    }
}
