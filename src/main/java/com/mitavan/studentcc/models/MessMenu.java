/*
 * One day's menu for a mess type, holding breakfast, lunch, snacks and dinner strings. The
 * six-argument constructor stamps lastUpdated with the current time, and a getter and setter
 * expose each field.
 */
package com.mitavan.studentcc.models;

public class MessMenu {
    /**
     * Neither constructor sets id, so it stays 0 until setId is called.
     */
    public int id;
    public String messType;
    public String day;
    public String breakfast;
    public String lunch;
    public String snacks;
    public String dinner;
    /**
     * Milliseconds since the epoch from System.currentTimeMillis; the no-argument constructor
     * leaves it 0.
     */
    public long lastUpdated;

    public MessMenu(String messType, String day, String breakfast, String lunch, String snacks, String dinner) {
        this.messType = messType;
        this.day = day;
        this.breakfast = breakfast;
        this.lunch = lunch;
        this.snacks = snacks;
        this.dinner = dinner;
        this.lastUpdated = System.currentTimeMillis();
    }

    public MessMenu() {
    }

    public String getBreakfast() {
        return breakfast;
    }

    public String getDay() {
        return day;
    }

    public String getDinner() {
        return dinner;
    }

    public int getId() {
        return id;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getLunch() {
        return lunch;
    }

    public String getMessType() {
        return messType;
    }

    public String getSnacks() {
        return snacks;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The meal setters never refresh lastUpdated, so changing a meal keeps the old timestamp
     * unless this is also called.
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public void setMessType(String messType) {
        this.messType = messType;
    }

    public void setSnacks(String snacks) {
        this.snacks = snacks;
    }
}
