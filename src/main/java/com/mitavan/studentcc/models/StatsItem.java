package com.mitavan.studentcc.models;

/**
 * One card of the home stats carousel: an icon, a large value (such as "82.50%" or "12/40") and
 * a caption under it. Value and caption change in place when the card is updated.
 */
public final class StatsItem {
    public final int iconRes;
    public String value;
    public String label;

    public StatsItem(int iconRes, String value, String label) {
        this.iconRes = iconRes;
        this.value = value;
        this.label = label;
    }
}
