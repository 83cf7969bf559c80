package com.crashlytics.android.answers;

/**
 * Stand-in for a Crashlytics Answers event, which no registry serves: it carries its name.
 */
public class CustomEvent {
    /**
     * The real event also takes custom attributes; this stub keeps only the name.
     */
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
