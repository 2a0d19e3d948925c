/*
 * Turns navigation commands into actions on BaseGenericDocumentRecognizerActivity. The navigator
 * is built with five nodes. Four of them match one of GenericDocumentCameraPresenter's string
 * constants, and the fifth matches any DocumentScanningFinished command by its type. Each node's
 * action receives the activity and the command data, and then calls cancel, permission, settings
 * or finish methods on the activity.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListPresenter

class GenericDocumentCameraNavigator : NodeNavigator<BaseGenericDocumentRecognizerActivity>(listOf(
        cancelSnapping(),
        cancelSnappingLicenseInvalid(),
        activateCameraPermission(),
        requestCameraPermission(),
        documentScanned()
)) {

    companion object {
        private fun cancelSnapping(): NodeNavigator.NavigationNode<BaseGenericDocumentRecognizerActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf(GenericDocumentCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ ->
                    activity.onCancelScanning()
                }
        /**
         * Kept separate from plain cancelling so that a license failure reaches its own activity
         * callback, onCancelScanninLicenseInvalid.
         */
        private fun cancelSnappingLicenseInvalid(): NodeNavigator.NavigationNode<BaseGenericDocumentRecognizerActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf(GenericDocumentCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ ->
                    activity.onCancelScanninLicenseInvalid()
                }

        /**
         * shouldShowRequestPermissionRationale is true after a denial that can still be asked
         * again, so the system dialog is requested once more. It is false after a permanent
         * denial, when only the settings screen can grant the permission.
         */
        private fun activateCameraPermission(): NodeNavigator.NavigationNode<BaseGenericDocumentRecognizerActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf(GenericDocumentCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ ->
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity as Activity, Manifest.permission.CAMERA)) {
                        activity.requestCameraPermission()
                    } else {
                        activity.openPermissionSettings()
                    }
                }

        /**
         * Request camera permission if it wasn't denied earlier
         */
        private fun requestCameraPermission(): NodeNavigator.NavigationNode<BaseGenericDocumentRecognizerActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf(GenericDocumentCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ ->
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity as Activity, Manifest.permission.CAMERA)) {
                        // When a rationale would be shown, this node does nothing and leaves the
                        // re-request to the settings node above.
                        activity.requestCameraPermission()
                    }
                }

        /**
         * This node matches on the command's type rather than on a string constant, and it hands
         * the scanned resultDocumentIds to finishWithResult.
         */
        private fun documentScanned(): NodeNavigator.NavigationNode<BaseGenericDocumentRecognizerActivity> =
                Nodes.actionNode({ command ->
                    command is GenericDocumentFieldListPresenter.DocumentScanningFinished
                }) { activity, data ->
                    activity.finishWithResult((data as GenericDocumentFieldListPresenter.DocumentScanningFinished).resultDocumentIds)
                }
    }
}
