/*
 * A link area on a page. The JSON keys "top" and "left" map to the ratio fields, with width and
 * height beside them.
 */
package de.renvevia.acardo.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Clickout(
    val url: String,
    @SerializedName("top") val topRatio: Double,
    @SerializedName("left") val leftRatio: Double,
    val width: Double,
    val height: Double
) : Serializable
