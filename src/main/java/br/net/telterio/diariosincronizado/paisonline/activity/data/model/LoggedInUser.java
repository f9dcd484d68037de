/*
 * Holds only the display name, taken from the portal's name field after a successful sign-in.
 */
package br.net.telterio.diariosincronizado.paisonline.activity.data.model;

/**
 * The student that LoginDataSource signed in.
 */
public class LoggedInUser {
    private final String displayName;

    public LoggedInUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
