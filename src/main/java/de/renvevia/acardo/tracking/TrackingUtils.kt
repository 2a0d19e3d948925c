package de.renvevia.acardo.tracking

/**
 * Extracts face values and face value types from text for tracking
 */
interface TrackingUtils {

    /**
     * Both methods take the same text; this one yields the type.
     */
    fun getFAceValueTypeFromText(facevalueText: String?): String?

    fun getFaceValueFromText(facevalueText: String?): String?

}
