package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One laundry slot: the date a room of a block may use the laundry. An id of 0 lets the database
 * assign one on insert.
 */
@Entity(tableName = "laundry_schedules")
public class LaundrySchedule {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "block")
    public String block;
    @ColumnInfo(name = "date")
    public String date;
    @ColumnInfo(name = "room_number")
    public String roomNumber;
    @ColumnInfo(name = "last_updated")
    public long lastUpdated;
}
