package com.mitavan.studentcc.interfaces;

import java.util.HashMap;
import java.util.List;

public interface SpotlightDao {
    r4.b_2 getAllItems();

    m4.e_2 insertAll(List list);

    r4.b_2 getLatest();

    m4.e_2 delete();

    m4.e_2 clear();

    r4.b_2 get();

    /**
     * Chains from getAllItems, handing this DAO and map on to f0.a_2.
     */
    default r4.j_2 getSpotlightPage(HashMap map) {
        return new r4.j_2<>(getAllItems(), new f0.a_2(19, this, map));
    }
}
