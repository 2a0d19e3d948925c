package de.renvevia.elvivio.geo;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place a MapManager shows as a marker.
 */
public interface PointOfInterest {

    LatLng getPosition();

    /**
     * Key of the place's marker.
     */
    int getId();

    /**
     * Marker icons of this place; null uses the manager's shared icons.
     */
    Bitmap getNormalBitmap();

    Bitmap getSelectedBitmap();

    /**
     * Favourites stay visible at any zoom.
     */
    boolean isFavorite();
}
