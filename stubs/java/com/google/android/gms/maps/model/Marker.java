// Stand-in for com.google.android.gms.maps.model.Marker (Play services maps: map rendering needs Google Play
// services); a marker the map keeps, not drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
