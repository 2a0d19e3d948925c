/*
 * Small extension helpers for grouping, toggling, branch distance text, IBAN and BIC checks and
 * formatting, and cent amounts.
 */
package de.renvevia.acardo.util

import android.content.Context

import de.renvevia.acardo.model.Branch
import de.renvevia.android.R

import java.math.BigDecimal
import java.text.DecimalFormat

import kotlin.math.roundToInt

/**
 * Appends to the existing list for key, or stores a new one-element list when the key is absent.
 */
fun <K, V> HashMap<K, MutableList<V>>.putOrAddToValueList(key: K, value: V) {
    this[key]?.add(value) ?: put(key, mutableListOf(value))
}

fun <V> MutableCollection<V>.addElseRemove(element: V) {
    if (contains(element)) remove(element) else add(element)
}

fun Branch.getFormattedDistance(): String{
    // Treats distance as kilometres and rounds to the nearest 50 m: 0.437 becomes 8.74, then 9,
    // then 450 m. 0.98 rounds to 1000 and takes the km branch, shown as "1km entfernt".
    val meters = (distance.times(20).roundToInt().times(50))
    return if (meters < 1000)  "${meters}m entfernt"
    else "${DecimalFormat("#.#").format(distance)}km entfernt"
}

fun String.isValidIBAN() : Boolean {
    if (this.replace(" ", "").uppercase().length <= 4) return false
    val ibanUnformatted = this.replace(" ", "").uppercase()

    // Moves the first four characters to the end before the mod-97 check.
    val switchedIbanFormat = ibanUnformatted.substring(4) + ibanUnformatted.take(4)
    var IBANvalidator = ""
    for (element in switchedIbanFormat) {
        // Digits map to 0 to 9 and letters to 10 to 35, so "DE" becomes "1314"; any other
        // character returns false.
        val code = Character.getNumericValue(element)
        if (code < 0 || code > 35) {
            return false
        }
        IBANvalidator += code
    }
    // BigDecimal holds the long digit string exactly, and a valid IBAN leaves remainder 1.
    return BigDecimal(IBANvalidator).remainder(BigDecimal.valueOf(97)) == BigDecimal.ONE
}

/**
 * Only the length, 8 or 11 without spaces, is checked; the characters are not.
 */
fun String.isValidBIC() : Boolean = this.replace(" ","").length == 8 || this.replace(" ","").length == 11

fun String.toBICFormat(): String {
    return this.replace(" ","").uppercase()
}

fun String.toIBANFormat(): String {
    val string = this.replace(" ","").uppercase()
    val chunkSize = 4
    // Groups into blocks of four, so "de891234567" becomes "DE89 1234 567".
    val parts: List<String> = string.chunked(chunkSize)
    return parts.joinToString(" ")
}

fun Int.centToEuroString(context: Context): String {
    // Splits into whole euros and two-digit cents, so 1205 gives "12" and "05" for the
    // currency_euro string.
    val euro = this / 100
    val cent = DecimalFormat("00").format(this % 100)
    return context.getString(R.string.currency_euro, euro.toString(), cent)
}
