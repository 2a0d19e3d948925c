package io.gallero.sdk.ui.view.mrz

import io.gallero.mrzscanner.model.MRZRecognitionResult

/**
 * What one MRZ scan has read so far, shared by the screen's presenters.
 */
class MrzScanningSession {
    var result: MRZRecognitionResult? = null
}
