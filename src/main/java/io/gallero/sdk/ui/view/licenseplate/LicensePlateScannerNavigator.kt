package io.gallero.sdk.ui.view.licenseplate

import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter.Companion.NAVIGATE_CAMERA_PERMISSION_SETTINGS
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter.Companion.NAVIGATE_CANCEL_LICENSE_INVALID
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter.Companion.NAVIGATE_CANCEL_SNAPPING
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter.Companion.NAVIGATE_REQUEST_CAMERA_PERMISSION
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

/**
 * Turns the licence plate presenter's events into calls on the hosting activity.
 */
class LicensePlateScannerNavigator : NodeNavigator<BaseLicensePlateScannerActivity>(listOf(
    Nodes.actionNode(Nodes.anyOf(listOf(NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.onCancelScanning() },
    Nodes.actionNode(Nodes.anyOf(listOf(NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.onCancelScanninLicenseInvalid() },
    Nodes.actionNode(Nodes.anyOf(listOf(NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ -> activity.openPermissionSettings() },
    Nodes.actionNode(Nodes.anyOf(listOf(NAVIGATE_REQUEST_CAMERA_PERMISSION))) { activity, _ -> activity.requestCameraPermission() },
    Nodes.actionNode({ it is LicensePlateScannerResult }) { activity, result -> activity.processScannedResult(result as LicensePlateScannerResult) }
))
