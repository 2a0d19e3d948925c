/*
 * Holds a nullable validity flag and bic, both printed by toString.
 */
package de.renvevia.acardo.model

import java.io.Serializable

class BankDataModel(var isValid: Boolean?, var bic: String?): Serializable {
    override fun toString(): String {
        return """BankDataModel(isValid=$isValid, bic=$bic)"""
    }
}
