/*
 * Groups events under one category parsed from JSON, keeping them both in insertion order and
 * indexed by display name.
 */
package com.cyvilio.petowner.dataModels.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCategory {
    private String nameId;
    private String name;
    private ArrayList<Event> events = new ArrayList<>();
    private Map<String, Event> eventsMapByDisplayName = new HashMap<>();

    public void parse(JSONObject json) throws JSONException {
        nameId = json.getString("category");
        name = json.getString("categoryDisplay");
    }

    /**
     * When two events share a display name, both stay in the list, but the map keeps only the
     * later one, so getEventByName returns that one.
     */
    public void addEvent(Event event) {
        events.add(event);
        eventsMapByDisplayName.put(event.getDisplayName(), event);
    }

    public Event getEventByName(String eventName) {
        return eventsMapByDisplayName.get(eventName);
    }

    /**
     * Falls back to the category id when no display name was parsed.
     */
    public String getDisplayName() {
        return name != null ? name : nameId;
    }

    public String getCategoryId() {
        return nameId;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<String> eventDisplayNames() {
        ArrayList<String> displayNames = new ArrayList<>();
        for (Event event : events) {
            displayNames.add(event.getDisplayName());
        }
        return displayNames;
    }
}
