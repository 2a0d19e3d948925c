/*
 * Pairs a nullable consent type with a nullable accepted flag.
 */
package de.renvevia.acardo.model

import java.io.Serializable

data class Consent (
    val type: ConsentType?,
    val accepted: Boolean?): Serializable
