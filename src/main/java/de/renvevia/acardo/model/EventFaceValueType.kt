/*
 * Names four kinds of deal face value as bare enum constants.
 */
package de.renvevia.acardo.model

enum class EventFaceValueType {
    EURO, PERCENT, FREEITEM, FIXEDPRICE
}
