/*
 * Pairs a numeric status with a message text from an error body.
 */
package de.renvevia.acardo.model

data class AcardoErrorMessage(val status : Int, val message : String)
