package com.norrino.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An event type with its sub-categories (Gson from the session's incident_type list:
 * {"_id", "name", "subCategories": [{"_id", "name"}]}).
 */
public class IncidentType {

    private String _id;
    private String name;
    private List<SubCategory> subCategories = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public static class SubCategory {
        private String _id;
        private String name;
        // shows the tick in IncidentTypeActivity's list
        private boolean selected;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
