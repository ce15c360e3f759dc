/*
 * Event listing whose date and fee arrive as strings. The eight-argument constructor stamps
 * lastUpdated and derives isFree from the fee text. The display methods turn date and fee into
 * text, and isUpcoming compares the date with now, each falling back when parsing fails.
 */
package com.mitavan.studentcc.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model class for EventHub events
 */
public class EventHubEvent {
    public String title;
    public String category;
    public String date;
    public String venue;
    public String fee;
    public String teamSize;
    public String eventUrl;
    public String clubName;
    public long lastUpdated;
    public boolean isFree;
    public boolean isFeatured;
    public int id;

    public EventHubEvent() {
    }

    public EventHubEvent(String title, String category, String date, String venue, String fee, String teamSize, String eventUrl, String clubName) {
        this.title = title;
        this.category = category;
        this.date = date;
        this.venue = venue;
        this.fee = fee;
        this.teamSize = teamSize;
        this.eventUrl = eventUrl;
        this.clubName = clubName;
        this.lastUpdated = System.currentTimeMillis();
        // Any fee containing "free" in any case, such as "Free entry", marks the event free; a
        // null fee is not free.
        this.isFree = fee != null && fee.toLowerCase().contains("free");
        this.isFeatured = false;
    }

    public String getFormattedDate() {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            // Expects year-month-day parts; month "07" gives index 6, so the result is day, "Jul",
            // year, and the day keeps any leading zero.
            String[] parts = date.split("-");
            if (parts.length == 3) {
                String year = parts[0];
                String month = parts[1];
                String day = parts[2];
                String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                // A non-numeric month throws NumberFormatException, which the catch below
                // swallows.
                int monthIndex = Integer.parseInt(month) - 1;
                if (monthIndex >= 0 && monthIndex < 12) {
                    return day + " " + monthNames[monthIndex] + " " + year;
                }
            }
        } catch (Exception e) {
        }
        // Reached on a wrong part count, an out-of-range month or a parse failure, returning the
        // text unchanged.
        return date;
    }

    public String getFeeDisplay() {
        // isFree wins over any amount in the fee text.
        if (isFree) {
            return "FREE";
        }
        if (fee == null || fee.isEmpty()) {
            return "";
        }
        try {
            // All non-digits are stripped, so "Rs. 250/-" becomes 250 and shows as "₹250"; a fee
            // with no digits makes parseInt throw and falls through to the raw text.
            int feeAmount = Integer.parseInt(fee.replaceAll("[^0-9]", ""));
            // A zero amount shows the raw fee text instead of "₹0".
            if (feeAmount > 0) {
                return "₹" + feeAmount;
            }
        } catch (Exception e) {
        }
        return fee;
    }

    public boolean isUpcoming() {
        if (date == null || date.isEmpty()) {
            return false;
        }
        try {
            // Locale.ENGLISH keeps parsing of the numeric pattern independent of the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date eventDate = sdf.parse(date);
            Date today = new Date();
            return eventDate != null && !eventDate.before(today);
        } catch (Exception e) {
        }
        // A date that cannot be parsed counts as upcoming.
        return true;
    }
}
