package com.mitavan.studentcc.interfaces;

import java.util.ArrayList;

public interface MessMenuDao {
    m4.e_2 insertAll(ArrayList list);

    /**
     * Menus are grouped by messType, and getByTypeAndDay narrows that to one day.
     */
    m4.e_2 deleteByType(String messType);

    r4.b_2 getByType(String messType);

    r4.b_2 getByTypeAndDay(String messType, String day);
}
