/*
 * Room entity for the marks table, holding one assessment score per row. AllData is a column-named
 * shape for query rows that add course code, title and type to the mark columns. The boxed numeric
 * and Boolean fields let those columns hold null.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "marks")
public class Mark {

    /**
     * New objects start unread; without this the boxed isRead would be null.
     */
    public Mark() {
        isRead = false;
    }

    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "course_id")
    public Integer courseId;
    @ColumnInfo(name = "title")
    public String title;
    @ColumnInfo(name = "score")
    public Double score;
    @ColumnInfo(name = "weightage")
    public Double weightage;
    @ColumnInfo(name = "max_score")
    public Double maxScore;
    @ColumnInfo(name = "max_weightage")
    public Double maxWeightage;
    @ColumnInfo(name = "average")
    public Double average;
    @ColumnInfo(name = "status")
    public String status;
    @ColumnInfo(name = "is_read")
    public Boolean isRead;
    @ColumnInfo(name = "signature")
    public Integer signature;

    /**
     * Not an entity; Room fills these fields from query result columns with the names given here.
     */
    public static class AllData {
        @ColumnInfo(name = "course_code")
        public String courseCode;
        @ColumnInfo(name = "course_title")
        public String courseTitle;
        @ColumnInfo(name = "course_type")
        public String courseType;
        @ColumnInfo(name = "course_id")
        public Integer courseId;
        @ColumnInfo(name = "title")
        public String title;
        @ColumnInfo(name = "score")
        public Double score;
        @ColumnInfo(name = "weightage")
        public Double weightage;
        @ColumnInfo(name = "max_score")
        public Double maxScore;
        @ColumnInfo(name = "max_weightage")
        public Double maxWeightage;
        @ColumnInfo(name = "average")
        public Double average;
        @ColumnInfo(name = "status")
        public String status;
        @ColumnInfo(name = "is_read")
        public Boolean isRead;


    }

}
