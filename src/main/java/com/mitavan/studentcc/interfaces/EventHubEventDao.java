package com.mitavan.studentcc.interfaces;

import java.util.List;

/**
 * Write-only here: deleteAll and insertAll, with no read method declared.
 */
public interface EventHubEventDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);
}
