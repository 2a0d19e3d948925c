package de.renvevia.acardo.app.components;

import android.Manifest;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import de.elvivio.app.ActivityStarter;
import de.elvivio.permission.PermissionHelper;

/**
 * Chrome client that answers a page's geolocation request with the app's location permission,
 * asking the user for it through the starter first.
 */
public class LocationAwareChromeClient extends WebChromeClient {

    private static final int REQUEST_CODE_LOCATION = 4377;

    private final ActivityStarter starter;

    public LocationAwareChromeClient(ActivityStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        PermissionHelper.ensurePermission(starter, Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_CODE_LOCATION,
                result -> callback.invoke(origin, result == PermissionHelper.PERMISSION_GRANTED, false));
    }
}
