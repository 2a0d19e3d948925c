/*
 * Fingerprint helper built on FingerprintManagerCompat. isAvailable runs its checks in order: API
 * level at least 23, USE_FINGERPRINT permission granted, sensor present, at least one enrolled
 * fingerprint, then a secure lock screen. The first check that fails logs a debug message and
 * returns false. startAuthentication begins a scan tied to the given CryptoObject and returns the
 * signal that cancels it.
 */
package de.elvivio.util;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Helper class for fingerprint authentication
 *
 */

public class FingerprintUtil {

    private static final String TAG = "FingerprintUtil";

    /**
     * Checks Locksettings
     * Should be checked before use of following methods
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isAvailable(
        Context context) {

        // Obtained before the version check; it is used only once the API level is at least 23.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        // Below API 23 the method returns false at once, so no check or log message runs.
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        // Check whether the fingerprint permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
            != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Please enable the fingerprint permission");
            return false;
        }

        // Check whether the device has a Fingerprint sensor.
        if (!fingerprintManager.isHardwareDetected()) {
            Log.d(TAG, "Your device doesn't support fingerprint authentication");
            return false;
        }
        // Check whether at least one fingerprint is registered
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Log.d(TAG, "No fingerprint configured. Please register at " +
                "least one fingerprint in your device's Settings");
            return false;
        }

        // Checks whether lock screen security is enabled or not.
        KeyguardManager keyguardManager =
            (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A secure lock screen is required as well; without it the result is false even when
        // fingerprints are enrolled.
        if (!keyguardManager.isKeyguardSecure()) {
            Log.d(TAG, "Please enable lockscreen security i" +
                "n your device's Settings");
            return false;
        }
        return true;
    }

    /**
     * Start authentication
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static CancellationSignal startAuthentication(Context context, FingerprintManagerCompat.CryptoObject cryptoObject, FingerprintManagerCompat.AuthenticationCallback authenticationCallback) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Flags are 0 and no handler is passed; results arrive through the given callback.
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, authenticationCallback, null);
        // Calling cancel() on the returned signal stops the pending scan.
        return cancellationSignal;
    }
}
