package com.mitavan.studentcc.interfaces;

/**
 * The DAO type Room lists for the assignments and attachments tables. The app declares no queries on it.
 */
public interface AssignmentsDao {
}
