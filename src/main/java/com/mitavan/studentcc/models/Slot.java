/*
 * Room entity for the slots table, where each row links a slot string to a course id under an id
 * that is supplied, not generated.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "slots")
public class Slot {

    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "slot")
    public String slot;
    @ColumnInfo(name = "course_id")
    public Integer courseId;
}
