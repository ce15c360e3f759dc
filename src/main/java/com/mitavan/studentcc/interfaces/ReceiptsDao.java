package com.mitavan.studentcc.interfaces;

import java.util.List;

/**
 * Only bulk operations are declared, with no per-receipt lookup or delete.
 */
public interface ReceiptsDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);

    r4.b_2 getAll();
}
