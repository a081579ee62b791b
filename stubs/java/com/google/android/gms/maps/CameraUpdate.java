// Stand-in for com.google.android.gms.maps.CameraUpdate (Play services maps: map rendering needs Google Play
// services); a camera move: a new target (or none) and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
