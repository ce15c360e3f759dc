/*
 * Record of one mess purchase: a long date, the amount, a remaining balance, an item summary and
 * count, a bill image path and a location.
 */
package com.mitavan.studentcc.models;

public class MessExpense {
    /**
     * id is not set by either constructor and stays 0 until assigned.
     */
    public int id;
    public long date;
    public double amount;
    public double balanceRemaining;
    public String itemsSummary;
    public int itemsCount;
    public String billImagePath;
    public String location;

    public MessExpense(long date, double amount, double balanceRemaining, String itemsSummary, int itemsCount, String billImagePath, String location) {
        this.date = date;
        this.amount = amount;
        this.balanceRemaining = balanceRemaining;
        this.itemsSummary = itemsSummary;
        this.itemsCount = itemsCount;
        this.billImagePath = billImagePath;
        this.location = location;
    }

    public MessExpense() {
    }
}
