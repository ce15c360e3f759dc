package com.mitavan.studentcc.models;

/**
 * One colour theme of the theme picker. The name is what ThemeHelper reads back from the theme
 * preferences; the colour resources are the swatches the picker shows.
 */
public class Theme {
    private final String name;
    private final String description;
    private final int primaryColorResId;
    private final int primaryContainerColorResId;

    public Theme(String name, String description, int primaryColorResId, int primaryContainerColorResId) {
        this.name = name;
        this.description = description;
        this.primaryColorResId = primaryColorResId;
        this.primaryContainerColorResId = primaryContainerColorResId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPrimaryColorResId() {
        return primaryColorResId;
    }

    public int getPrimaryContainerColorResId() {
        return primaryContainerColorResId;
    }
}
