/*
 * Branch subtype carrying redemption type, map zoom, tan and hint text.
 */
package de.renvevia.acardo.app.start

import de.renvevia.acardo.model.Branch

import java.io.Serializable

data class Store(
    val redemptionType: Int,
    val zoom: Float,
    val tan: String,
    val hint: String
) : Branch(), Serializable
