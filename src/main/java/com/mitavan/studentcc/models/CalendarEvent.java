/*
 * Plain holder for one calendar entry: month text plus an int day, with text, type, color and
 * category strings.
 */
package com.mitavan.studentcc.models;

public class CalendarEvent {
    public String category;
    public String color;
    public int date;
    public int id;
    public String month;
    public String text;
    public String type;

    /**
     * id is not set by either constructor and stays 0 until assigned.
     */
    public CalendarEvent(String month, int date, String text, String type, String color, String category) {
        this.month = month;
        this.date = date;
        this.text = text;
        this.type = type;
        this.color = color;
        this.category = category;
    }

    public CalendarEvent() {}
}
