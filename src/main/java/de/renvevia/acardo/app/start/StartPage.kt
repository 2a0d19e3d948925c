/*
 * Holds the start screen's sections as returned by the API.
 */
package de.renvevia.acardo.app.start

import java.io.Serializable

data class StartPage(val sections: Array<Section>) : Serializable
