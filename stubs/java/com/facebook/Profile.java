// Stand-in for the Facebook Android SDK's Profile: the signed-in account's id and name.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id, name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker t : ProfileTracker.trackers) t.onCurrentProfileChanged(old, profile);
    }

    @Override
    public String toString() {
        return "{Profile " + id + " " + name + "}";
    }
}
