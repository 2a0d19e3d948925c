/*
 * Holds a nullable success message that Gson maps from the success_message key, and is
 * Serializable.
 */
package de.renvevia.acardo.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SuccessMessageModelValue(

    @SerializedName("success_message")
    var successMessage: String?

) : Serializable {

    override fun toString(): String {
        return "SuccessMessageModelValue(successMessage=$successMessage)"
    }


}
