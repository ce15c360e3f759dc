/*
 * Room entity for the staffs table, where each row holds one key and value tagged with a type
 * string, under a supplied integer id.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "staffs")
public class Staff {


    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "type")
    public String type;
    @ColumnInfo(name = "key")
    public String key;
    @ColumnInfo(name = "value")
    public String value;

}
