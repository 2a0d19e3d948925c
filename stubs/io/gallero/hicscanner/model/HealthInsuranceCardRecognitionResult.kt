// Stand-in for the scanner SDK core: what the health insurance card scanner made of a frame.
package io.gallero.hicscanner.model

import java.io.Serializable

class HealthInsuranceCardRecognitionResult(val status: RecognitionStatus) : Serializable {
    enum class RecognitionStatus { SUCCESS, FAILED_DETECTION, FAILED_VALIDATION }
}
