/*
 * Distinguishes two form kinds, contact and help, as bare enum constants.
 */
package de.renvevia.acardo.model

enum class FormType {
    FORM_CONTACT,
    FORM_HELP
}
