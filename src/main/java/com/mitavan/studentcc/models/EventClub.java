package com.mitavan.studentcc.models;

/**
 * A club of the EventHub club filter: the value and text of one option of the hub's club select.
 * Id "0" stands for all clubs.
 */
public class EventClub {
    public String id;
    public String name;

    public EventClub() {
    }

    public EventClub(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
