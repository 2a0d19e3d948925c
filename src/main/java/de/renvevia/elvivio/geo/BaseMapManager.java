/*
 * Base for map managers that keep a set of points of interest on a GoogleMap and draw one extra
 * highlighted marker for the selected place. The constructor registers the manager for map clicks
 * and camera moves. A click on the map clears the selection, and each camera move is reported to
 * the listener along with the zoom-to-marker flag. selectPlace tells the listener about the
 * change, swaps the highlighted marker and, when zooming is on, raises the flag and recentres the
 * camera after a short delay. Subclasses use createMarker, the bitmap getters and the flag, and
 * they implement the deselection hook.
 */
package de.renvevia.elvivio.geo;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;

import de.elvivio.graphics.MetricUtils;
import de.elvivio.model.Defaulter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseMapManager<T extends PointOfInterest> implements MapManager<T>, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener {
    private final GoogleMap googleMap;
    /**
     * A HashSet, so a place already present by equals and hashCode is not added twice.
     */
    private final Set<T> placesSet;
    /**
     * Created without a Looper, so it posts to the looper of the thread that builds the manager.
     */
    private final Handler handler;
    private MapManagerListener<T> listener;
    private Bitmap markerNormal;
    private Bitmap markerSelected;
    /**
     * A marker of its own, drawn on top of any normal marker for the same place. It is replaced on
     * every selection.
     */
    private Marker currentSelectedMarker;
    /**
     * Raised when a selection starts a camera move. SimpleMapManager reads it to skip one place
     * retrieval and then clears it.
     */
    private boolean zoomToMarkerRequested;
    /**
     * On by default, so each non-null selection recentres the camera unless it is turned off.
     */
    private boolean zoomToSelectedMarker = true;

    protected BaseMapManager(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        placesSet = new HashSet<>();
        handler = new Handler();
    }

    protected GoogleMap getGoogleMap() { return googleMap; }
    protected MapManagerListener<T> getListener() { return listener; }
    protected Bitmap getMarkerNormal(T place) { return Defaulter.get(place.getNormalBitmap(), markerNormal); }
    protected Bitmap getMarkerSelected(T place) { return Defaulter.get(place.getSelectedBitmap(), markerSelected); }
    protected Marker getCurrentSelectedMarker() {return currentSelectedMarker;}

    public Set<T> getPlacesSet() { return placesSet; }

    protected abstract void onCurrentSelectedMarkerDeselection(Marker currentSelectedMarker);

    @Override
    public void setCameraPosition(LatLng position, Float zoom) {
        if (zoom != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        googleMap.setMyLocationEnabled(enabled);
    }

    public void setZoomToSelectedMarker(boolean zoomToSelectedMarker) {
        this.zoomToSelectedMarker = zoomToSelectedMarker;
    }
    protected void setZoomToMarkerRequested(boolean zoomToMarkerRequested) {this.zoomToMarkerRequested = zoomToMarkerRequested; }
    protected boolean isZoomToMarkerRequested() { return zoomToMarkerRequested; }

    /**
     * @param origin the position the distances are measured from
     */
    @Override
    public List<T> getPlacesSortedByDistanceTo(LatLng origin) {
        List<T> sortedList = new ArrayList<>(placesSet);
        Collections.sort(sortedList, new Comparator<T>() {
            @Override
            public int compare(T p1, T p2) {
                if (p1 == null || p2 == null) {
                    return 0;
                }
                return Double.compare(SphericalUtil.computeDistanceBetween(p1.getPosition(), origin), SphericalUtil.computeDistanceBetween(p2.getPosition(), origin));
            }
        });
        return sortedList;
    }


    @Override
    public void setNormalMarkerBitmap(Bitmap bitmap) {
        markerNormal = bitmap;
    }

    @Override
    public void setSelectedMarkerBitmap(Bitmap bitmap) {
        markerSelected = bitmap;
    }

    @Override
    public void setListener(MapManagerListener<T> listener) {
        this.listener = listener;
    }

    protected Marker createMarker(T place) {
        // The anchor (0.5, 1) puts the bottom centre of the icon on the position. The tag stores
        // the place so that a click can recover it.
        Marker marker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(place.getPosition()));
        marker.setTag(place);
        return marker;
    }

    @Override
    public void onMapClick(LatLng position) {
        // Fires only for clicks that miss a marker, and always clears the selection.
        selectPlace(null);
    }

    @Override
    public void onCameraMove() {
        if (listener != null) {
            // The flag lets the listener tell camera moves started by a selection apart from moves
            // made by the user.
            listener.onMapMoved(isZoomToMarkerRequested());
        }
    }

    /**
     * Select the given place
     *
     * @param place PointOfInterest
     */
    @Override
    public void selectPlace(final T place) {
        // The listener is told before the markers change, and it also receives null when the
        // selection is cleared.
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
        if (place == null) {
            setCurrentSelectedMarker(place);
        } else {
            setCurrentSelectedMarker(place);
            if (zoomToSelectedMarker) {
                // The flag is raised before the delayed move, so the camera-idle handling that
                // follows can see that the move came from a selection.
                setZoomToMarkerRequested(true);
                // The place is read when the Runnable runs, 250 ms later. The 160 dp bottom
                // padding shifts the effective centre upward, and that padding stays on the map
                // for later camera moves.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // always keep the current zoom level
                        float zoom = getGoogleMap().getCameraPosition().zoom;
                        // The zoom is read after the delay, so the move pans at whatever zoom the
                        // map has at that moment.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(place.getPosition()).zoom(zoom).build();
                        getGoogleMap().setPadding(0, 0, 0, MetricUtils.dpToPx(160));
                        getGoogleMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }, 250);
            }
        }
    }

    /**
     * Set the current selected marker
     *
     * @param place PointOfInterest
     */
    private void setCurrentSelectedMarker(T place) {
        if (currentSelectedMarker != null) { // Remove last marker
            // The hook runs while the old marker is still on the map, before remove().
            onCurrentSelectedMarkerDeselection(currentSelectedMarker);
            currentSelectedMarker.remove();
            currentSelectedMarker = null;
        }
        // Set new marker
        if (place != null) {
            currentSelectedMarker = createMarker(place);
            Bitmap markerSelected = getMarkerSelected(place);
            if (markerSelected != null) {
                currentSelectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerSelected));
            }
            // A z-index of 100 draws the selected marker above normal markers, which keep the
            // default of 0.
            currentSelectedMarker.setZIndex(100f);
        }
    }

    /**
     * Returns half the diagonal from the far-left to the near-right corner, in meters. A 10,000 m
     * diagonal gives 5,000 m. SimpleMapManager compares this with markerVisibleRadius and uses it,
     * with a floor of 200, as the retrieval radius.
     */
    protected static double getMapVisibleRadius(GoogleMap map) {
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        return SphericalUtil.computeDistanceBetween(visibleRegion.farLeft, visibleRegion.nearRight) / 2;
    }
}
