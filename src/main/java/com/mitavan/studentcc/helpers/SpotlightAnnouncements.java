/*
 * Builds, once at class load, a fixed read-only list of seven Spotlight announcements with ids 1
 * to 7 in insertion order. Every entry comes from createSpotlight, so each has the same category,
 * starts unread and carries a signature derived from its text and link.
 */
package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.Spotlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fixed product announcement copy shown in Spotlight.
 */
public final class SpotlightAnnouncements {

    /**
     * The list cannot be modified, but the Spotlight objects in it have assignable fields, so
     * changing one changes it for every reader of the list.
     */
    public static final List<Spotlight> ANNOUNCEMENTS;

    static {
        ArrayList<Spotlight> announcements = new ArrayList<>();
        announcements.add(createSpotlight(
                1,
                "Hey everyone! \uD83D\uDC4B Excited to share what's coming next on StudentCC \u2014 "
                        + "soon, you'll be able to find all campus events in one place! \uD83C\uDF89",
                null));
        announcements.add(createSpotlight(2, "Here's how it'll work \uD83D\uDC47", null));
        announcements.add(createSpotlight(
                3,
                "\u2705 For Clubs: Easily upload your event details (date, time, poster, etc.) "
                        + "and share them with the entire campus.",
                null));
        announcements.add(createSpotlight(
                4,
                "\u2705 For Students: Explore all upcoming events in one spot "
                        + "\u2013 no more missing out!",
                null));
        announcements.add(createSpotlight(
                5,
                "\u2705 For Everyone: No more scattered WhatsApp groups or endless "
                        + "scrolling through Instagram. Everything will be neatly organized "
                        + "inside StudentCC.",
                null));
        // Only this entry carries a link, and it repeats the address already shown in the text.
        announcements.add(createSpotlight(
                6,
                "\uD83D\uDC49 Club leads, you can onboard your club here: "
                        + "https://forms.example/club-onboarding",
                "https://forms.example/club-onboarding"));
        announcements.add(createSpotlight(
                7,
                "The goal is simple \u2013 to make StudentCC the one place that connects "
                        + "students and clubs, giving every event the visibility it deserves.",
                null));
        ANNOUNCEMENTS = Collections.unmodifiableList(announcements);
    }

    /**
     * announcement must not be null because concat is called on it; a null link is allowed.
     */
    public static Spotlight createSpotlight(int id, String announcement, String link) {
        Spotlight item = new Spotlight();
        item.id = id;
        item.category = "StudentCC Events";
        item.announcement = announcement;
        item.link = link;
        item.isRead = false;
        // Hashes the text followed by the link, with a null link treated as empty, so entries with
        // equal text and link share a signature whatever their id.
        item.signature = announcement.concat(link == null ? "" : link).hashCode();
        return item;
    }
}
