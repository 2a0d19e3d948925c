package de.renvevia.acardo.app.start

import java.io.Serializable

/**
 * Category of a start-page brochure, as the start content delivers it.
 */
class Category : Serializable
