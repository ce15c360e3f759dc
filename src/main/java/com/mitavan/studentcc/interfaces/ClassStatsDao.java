package com.mitavan.studentcc.interfaces;

/**
 * The DAO type Room lists for the class_stats table. The app declares no queries on it.
 */
public interface ClassStatsDao {
}
