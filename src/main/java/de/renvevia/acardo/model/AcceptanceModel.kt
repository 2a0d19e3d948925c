/*
 * Holds nullable tos and dpr flags and the salutation, statement and declaration texts. All fields
 * stay null until set, and toString prints every field.
 */
package de.renvevia.acardo.model

import java.io.Serializable

class AcceptanceModel: Serializable {
    var tos: Boolean? = null
    var dpr: Boolean? = null
    var salutation: String? = null
    var statement: String? = null
    var declarationIntro: String? = null
    var declarationOutro: String? = null

    override fun toString(): String {
        return """AcceptanceModel(tos=$tos, dpr=$dpr, salutation=$salutation, statement=$statement, declarationIntro=$declarationIntro, declarationOutro=$declarationOutro)"""
    }
}
