/*
 * Room entity for the spotlights table, holding categorised announcements with a read flag and a
 * supplied id; new objects start unread.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "spotlights")
public class Spotlight {

    public Spotlight() {
        isRead = false;
    }

    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;
    @ColumnInfo(name = "category")
    public String category;
    @ColumnInfo(name = "announcement")
    public String announcement;
    @ColumnInfo(name = "is_read")
    public Boolean isRead;
    @ColumnInfo(name = "signature")
    public Integer signature;

    @Ignore
    @ColumnInfo(name = "link")
    public String link;
}
