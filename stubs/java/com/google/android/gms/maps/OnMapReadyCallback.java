// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Play services maps: map rendering needs Google
// Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
