/*
 * Checks the camera permission lazily: each subscription runs the check again and emits true only
 * when CAMERA is granted for the context.
 */
package io.gallero.sdk.ui.view.interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import io.reactivex.Flowable

/**
 * Tells whether the app may use the camera.
 */
class CheckCameraPermissionUseCase(private val context: Context) {

    fun checkCameraPermission(): Flowable<Boolean> = Flowable.fromCallable {
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
}
