package de.renvevia.elvivio.geo;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import de.elvivio.graphics.MetricUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Markers cover only places inside the visible region scaled by prefetchScale. Non-favorites also
 * need a visible radius under markerVisibleRadius. visibleMarkers is keyed by place id, so each
 * place has at most one normal marker.
 */
public class SimpleMapManager<T extends PointOfInterest> extends BaseMapManager<T> implements MapManager<T>, GoogleMap.OnMarkerClickListener {
    private final HashMap<Integer, Marker> visibleMarkers;
    /**
     * Default 20 km. A prefetchScale of 1 uses exactly the visible region.
     */
    private double markerVisibleRadius = 20_000;
    private float prefetchScale = 1;

    public SimpleMapManager(GoogleMap map) {
        super(map);
        map.setOnMarkerClickListener(this);
        // Every camera stop refreshes markers and may fetch places. This replaces any other idle
        // listener on the map.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                updateBounds();
            }
        });
        visibleMarkers = new HashMap<>();
    }

    public SimpleMapManager(GoogleMap map, MapManagerListener<T> listener) {
        this(map);
        setListener(listener);
    }

    /**
     * Visible map radius in meters below which all places get markers; favorites are shown at any radius
     *
     * @param markerVisibleRadius double
     */
    public void setMarkerVisibleRadius(double markerVisibleRadius) {
        this.markerVisibleRadius = markerVisibleRadius;
    }

    /**
     * The scale applied to the visible region and used to show or prefetch places
     *
     * @param prefetchScale float
     */
    public void setMarkerPrefetchScale(float prefetchScale) {
        this.prefetchScale = prefetchScale;
    }

    /**
     * Listen for a marker click
     *
     * @param marker Marker
     * @return true if the click has been handled
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // T erases to PointOfInterest, so a tag of another type throws here and the click is
            // ignored. Returning true consumes the click, so the map's default marker handling
            // does not run.
            T place = (T) marker.getTag();
            selectPlace(place);
        } catch (ClassCastException e) {
            // ignore
        }
        return true;
    }

    public Collection<LatLng> createPositions(Collection<T> places) {
        Collection<LatLng> positions = new ArrayList<>();
        for (T place : places) {
            positions.add(place.getPosition());
        }
        return positions;
    }

    public void zoomTo(Collection<LatLng> positions) {
        // LatLngBounds.Builder.build() throws IllegalStateException when no position was included.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng position : positions) {
            builder.include(position);
        }
        LatLngBounds bounds = builder.build();
        getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, MetricUtils.dpToPx(80)));
    }

    /**
     * The scale factor added to the given bounds. Will return a bounds with the diagonal multiplied by the given factor
     *
     * @param bounds LatLngBounds
     * @param factor float
     * @return LatLngBounds diagonal multiplied by the given factor
     */
    private static LatLngBounds scale(LatLngBounds bounds, float factor) {
        // The corners move along the diagonal by half the added length. With factor 1.5 and a 10
        // km diagonal, each corner moves 2.5 km outward, giving 15 km. A factor below 1 gives a
        // negative extend and moves them inward; 1 leaves the bounds unchanged.
        double distance = SphericalUtil.computeDistanceBetween(bounds.northeast, bounds.southwest);
        double addDistance = (factor * distance) - distance;
        double extend = addDistance / 2;
        boolean isReduction = extend < 0;
        double northEastHeading = SphericalUtil.computeHeading(bounds.northeast, bounds.southwest);
        double southWestHeading = SphericalUtil.computeHeading(bounds.southwest, bounds.northeast);
        LatLng northEast = SphericalUtil.computeOffset(bounds.northeast, Math.abs(extend), isReduction ? northEastHeading : southWestHeading);
        LatLng southWest = SphericalUtil.computeOffset(bounds.southwest, Math.abs(extend), isReduction ? southWestHeading : northEastHeading);
        return LatLngBounds.builder().include(northEast).include(southWest).build();
    }

    /**
     * Updates the region (and retrieve new places) after the camera has stopped moving
     */
    private void updateBounds() {
        // Get real visible bounds
        LatLngBounds visibleBounds = getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
        final LatLngBounds scaledBounds = scale(getGoogleMap().getProjection().getVisibleRegion().latLngBounds, prefetchScale);
        if (visibleBounds != null) {
            updateMarkers(scaledBounds, getPlacesSet());
            LatLng center = visibleBounds.getCenter();
            // Radius in meters, at least 200, truncated to int.
            int radius = (int) Math.max(200, getMapVisibleRadius(getGoogleMap()));
            // Skip retrieval once after a requested zoom to marker
            if (isZoomToMarkerRequested()) {
                // Reset here so the next camera stop fetches again.
                setZoomToMarkerRequested(false);
            } else {
                // Retrieve some others places for memory
                if (getListener() != null) {
                    getListener().retrievePlaces(center, radius, visibleBounds, new Consumer<List<T>>() {
                        @Override
                        public void accept(List<T> places) {
                            if (places != null) {
                                // Add place only if it is inside the requested bounds
                                for (T place : places) {
                                    // Only places inside the bounds captured at request time are
                                    // kept. The set only grows, and duplicates are dropped through
                                    // the place's equals and hashCode.
                                    if (scaledBounds.contains(place.getPosition())) {
                                        getPlacesSet().add(place);
                                    }
                                }
                                updateMarkers(scaledBounds, getPlacesSet());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Recomputes markers for the current camera without fetching, for example after a favorite
     * changes.
     */
    public void updateMarkers() {
        updateMarkers(scale(getGoogleMap().getProjection().getVisibleRegion().latLngBounds, prefetchScale), getPlacesSet());
    }

    /**
     * Show/Hide markers depending on the visible area and given bounds
     *
     * @param bounds The bounds to show markers for
     * @param places The full set of places
     */
    private void updateMarkers(LatLngBounds bounds, Collection<T> places) {
        // Add or update markers in range, remove the others
        for (T place : places) {
            boolean added = false;
            // Zoomed in closer than markerVisibleRadius, or the place is a favorite.
            if (getMapVisibleRadius(getGoogleMap()) < markerVisibleRadius || place.isFavorite()) {
                if (bounds.contains(place.getPosition())) {
                    Marker marker = visibleMarkers.get(place.getId());
                    if (marker == null) {
                        marker = createMarker(place);
                        Bitmap markerNormal = getMarkerNormal(place);
                        if (markerNormal != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerNormal));
                        }
                        visibleMarkers.put(place.getId(), marker);
                    } else {
                        // For an already shown place only the icon is refreshed. The selected
                        // place's icon goes on the separate selected marker.
                        if (getCurrentSelectedMarker() != null && place.equals(getCurrentSelectedMarker().getTag())) {
                            getCurrentSelectedMarker().setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerSelected(place)));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerNormal(place)));
                        }
                    }
                    added = true;
                }
            }
            //If it wasn't added, remove it if there was one before
            if (!added) {
                // Out-of-range places lose their marker but stay in placesSet.
                Marker markerToRemove = visibleMarkers.get(place.getId());
                if (markerToRemove != null) {
                    markerToRemove.remove();
                    visibleMarkers.remove(place.getId());
                }
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onCurrentSelectedMarkerDeselection(Marker currentSelectedMarker) {
        // Nothing to do
    }
}
