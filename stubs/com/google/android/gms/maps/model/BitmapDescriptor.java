// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor):
// a default marker icon of the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
