/*
 * Maps one row of the attachments table for Room: a file's name, url, mime type and size, tied to
 * its assignment through assignment_id.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * A file attached to an assignment. Rows go with their assignment when it is deleted.
 */
@Entity(tableName = "attachments", foreignKeys = @ForeignKey(entity = Assignment.class, parentColumns = "id",
        childColumns = "assignment_id", onDelete = ForeignKey.CASCADE))
public class Attachment {

    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "assignment_id")
    public Integer assignmentId;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "url")
    public String url;
    @ColumnInfo(name = "mimetype")
    public String mimetype;
    /**
     * Boxed, so a missing size is stored as null rather than 0.
     */
    @ColumnInfo(name = "size")
    public Long size;
}
