/*
 * One brochure page: the JSON key "image" maps to imageUrl, and clickouts may be null.
 */
package de.renvevia.acardo.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BrochurePage(
    @SerializedName("image") val imageUrl: String,
    val clickouts: Array<Clickout>?
) : Serializable
