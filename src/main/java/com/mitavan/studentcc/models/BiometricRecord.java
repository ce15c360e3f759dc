package com.mitavan.studentcc.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** One punch of the portal's biometric log: its serial number, venue, time and status on a day. */
public final class BiometricRecord {
    public final int slNo;
    public final String venue;
    public final String punchTime;
    public final String status;
    public final String dateLabel;

    public BiometricRecord(int slNo, String venue, String punchTime, String status, String dateLabel) {
        this.slNo = slNo;
        this.venue = venue;
        this.punchTime = punchTime;
        this.status = status;
        this.dateLabel = dateLabel;
    }

    /** The punch's clock time as "hh:mm AM" ("08:05:12" gives "08:05 AM"); other text as it came. */
    public String getFormattedTime() {
        String[] parts = punchTime.trim().split("\\s+");
        String time = parts[parts.length - 1];
        try {
            String pattern = time.length() > 5 ? "HH:mm:ss" : "HH:mm";
            return new SimpleDateFormat("hh:mm a", Locale.US).format(new SimpleDateFormat(pattern, Locale.US).parse(time));
        } catch (ParseException e) {
            return punchTime;
        }
    }
}
