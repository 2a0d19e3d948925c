/*
 * Derives a face value and its type from a face value text.
 */
package de.renvevia.acardo.tracking

class TrackingUtilsImpl : TrackingUtils {

    override fun getFaceValueFromText(facevalueText: String?): String? {
        // Keeps only digits, so "10,5 %" gives "105"; text without any digit gives null.
        return facevalueText?.filter { it.isDigit() }?.ifEmpty { null }
    }

    override fun getFAceValueTypeFromText(facevalueText: String?): String? {

        if (facevalueText == null) return null
        // Matches only the exact text. After this, the text needs a digit, and % is checked before
        // €, so "5 € or 10 %" gives PERCENT.
        if (facevalueText == "Partnerangebot") return "Partnerangebot"
        if (!facevalueText.contains("[0-9]".toRegex())) return null
        if (facevalueText.contains("%")) return "PERCENT"
        if (facevalueText.contains("€")) return "EURO"
        return null
    }
}
