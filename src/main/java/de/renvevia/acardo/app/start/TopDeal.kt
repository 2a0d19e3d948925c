/*
 * One top deal: an image plus an optional link target.
 */
package de.renvevia.acardo.app.start

import java.io.Serializable

@Suppress("UNUSED")
data class TopDeal(
    val image: String,
    val link: String?
) : Serializable
