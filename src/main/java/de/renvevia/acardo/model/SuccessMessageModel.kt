/*
 * Serializable holder for one nullable SuccessMessageModelValue, which toString prints.
 */
package de.renvevia.acardo.model

import java.io.Serializable

class SuccessMessageModel(

    var value: SuccessMessageModelValue?

) : Serializable {

    override fun toString(): String {
        return "SuccessMessageModel(value=$value)"
    }


}
