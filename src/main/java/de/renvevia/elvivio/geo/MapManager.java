package de.renvevia.elvivio.geo;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Map wrapper that shows PointOfInterest markers and keeps at most one place selected.
 */
public interface MapManager<T extends PointOfInterest> {


    /**
     * Listener for a Map
     */
    interface MapManagerListener<T extends PointOfInterest> {
        /**
         * Called once a place has been selected, or with null when the selection is cleared
         *
         * @param place The selected place
         */
        void onPlaceSelected(T place);

        /**
         * Called when the map camera moves
         */
        void onMapMoved(boolean zoomToMarkerRequested);

        /**
         * Called when the map must update its cloud of markers
         *
         * @param center the center of the visible area to retrieve places around
         * @param radius the radius to search places inside
         */
        void retrievePlaces(LatLng center, int radius, LatLngBounds latLngBounds, Consumer<List<T>> callback);
    }

    /**
     * Set the current camera position
     */
    void setCameraPosition(LatLng target, Float zoom);

    /**
     * Enable/Disable the current user location selector
     */
    void setMyLocationEnabled(boolean enabled);

    /**
     * @return An ordered list of markers by distance from origin
     */
    List<T> getPlacesSortedByDistanceTo(LatLng origin);

    /**
     * Shared icon for unselected markers.
     */
    void setNormalMarkerBitmap(Bitmap marker);

    /**
     * Shared icon for the selected marker.
     */
    void setSelectedMarkerBitmap(Bitmap markerSelected);

    /**
     * Only one listener is kept; a new one replaces the old, and null stops all callbacks.
     */
    void setListener(MapManagerListener<T> listener);

    /**
     * Select the given place
     */
    void selectPlace(T selectedPlace);
}
