/*
 * Request body whose acceptances array defaults to both "tos" and "dpr".
 */
package de.renvevia.acardo.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AcceptanceModelPost: Serializable {
    @SerializedName("acceptances")
    var acceptances: Array<String> = arrayOf("tos", "dpr")
}
