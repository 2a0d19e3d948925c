// Stand-in for the scanner SDK core: what the MRZ scanner read from a frame.
package io.gallero.mrzscanner.model

import java.io.Serializable

class MRZRecognitionResult(val recognitionSuccessful: Boolean) : Serializable
