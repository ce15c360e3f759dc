/*
 * An RxJava Function that turns mess-menu data into HostelDataHelper entries, choosing its
 * behaviour by kind. Kind 1 converts one MessMenu into a MenuEntry by copying the day and its four
 * meals. Any other kind treats the input as a List and passes it to HostelDataHelper.mapList.
 */
package app.core;

import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.mitavan.studentcc.models.MessMenu;

import java.util.List;

public final class MessMenuMapper implements io.reactivex.rxjava3.functions.Function {
    public final int kind;
    public final HostelDataHelper owner;

    public MessMenuMapper(HostelDataHelper owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        HostelDataHelper owner = this.owner;
        switch (kind) {
            case 1:
                MessMenu menu = (MessMenu) obj;
                // Calling getClass() only dereferences owner, so a null owner throws
                // NullPointerException before any mapping is done.
                owner.getClass();
                HostelDataHelper.MenuEntry item = new HostelDataHelper.MenuEntry();
                item.day = menu.getDay();
                item.breakfast = menu.getBreakfast();
                item.lunch = menu.getLunch();
                item.snacks = menu.getSnacks();
                item.dinner = menu.getDinner();
                return item;
            default:
                // The cast is unchecked, so a non-List input with any kind other than 1 throws
                // ClassCastException.
                List list = (List) obj;
                owner.getClass();
                return HostelDataHelper.mapList(list);
        }
    }
}
