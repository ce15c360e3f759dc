/*
 * Plain holder for query rows with number, amount and date columns; it is not itself a Room
 * entity.
 */
package com.mitavan.studentcc.models;

import androidx.room.ColumnInfo;

public class Receipt {

    @ColumnInfo(name = "number")
    public int number;
    @ColumnInfo(name = "amount")
    public Double amount;
    @ColumnInfo(name = "date")
    public Long date;

}
