package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Per-course totals of the theory, lab and project components and the final grade. An id of 0
 * lets the database assign one on insert.
 */
@Entity(tableName = "cumulative_marks")
public class CumulativeMark {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "course_code")
    public String courseCode;
    @ColumnInfo(name = "theory_total")
    public Double theoryTotal;
    @ColumnInfo(name = "theory_max")
    public Double theoryMax;
    @ColumnInfo(name = "lab_total")
    public Double labTotal;
    @ColumnInfo(name = "lab_max")
    public Double labMax;
    @ColumnInfo(name = "project_total")
    public Double projectTotal;
    @ColumnInfo(name = "project_max")
    public Double projectMax;
    @ColumnInfo(name = "grand_total")
    public Double grandTotal;
    @ColumnInfo(name = "grand_max")
    public Double grandMax;
    @ColumnInfo(name = "grade")
    public String grade;

    public CumulativeMark(int id) {
        this.id = id;
    }
}
