/*
 * RxJava Function whose construction-time mode picks the mapping. Mode 1 casts the input to
 * MessMenu and copies its day and four meal fields into a new HostelDataHelper.MenuEntry. Mode 0
 * and any other value pass the input, cast to List, to HostelDataHelper.mapList. An input of the
 * wrong type throws ClassCastException.
 */
package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.MessMenu;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

public final class MenuMapper implements Function {
    public final int mode;
    public final HostelDataHelper owner;

    public MenuMapper(HostelDataHelper hostelDataHelper, int i) {
        this.mode = i;
        this.owner = hostelDataHelper;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        switch (i) {
            case 0:
                return HostelDataHelper.mapList((List) obj);
            case 1:
                MessMenu messMenu = (MessMenu) obj;
                HostelDataHelper.MenuEntry menuEntry = new HostelDataHelper.MenuEntry();
                menuEntry.day = messMenu.getDay();
                menuEntry.breakfast = messMenu.getBreakfast();
                menuEntry.lunch = messMenu.getLunch();
                menuEntry.snacks = messMenu.getSnacks();
                menuEntry.dinner = messMenu.getDinner();
                return menuEntry;
            default:
                return HostelDataHelper.mapList((List) obj);
        }
    }
}
