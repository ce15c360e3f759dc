package com.mitavan.studentcc.interfaces;

import java.util.List;

public interface StaffDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);

    /**
     * Lookup is by name string only; no id-based query is declared.
     */
    r4.b_2 getByName(String name);

    r4.b_2 getAll();
}
