// Stand-in for Google Play services' Plus Person: a display name and an image (no URL here).
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
