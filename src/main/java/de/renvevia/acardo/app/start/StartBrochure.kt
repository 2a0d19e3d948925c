/*
 * A serializable brochure pairing retailer, category and first page, taking its retailer id from
 * the retailer.
 */
package de.renvevia.acardo.app.start

import de.renvevia.acardo.model.Brochure
import de.renvevia.acardo.model.BrochurePage
import de.renvevia.acardo.model.Retailer
import java.io.Serializable

data class StartBrochure(val retailer: Retailer, val category: Category, val firstPage: BrochurePage) : Brochure(), Serializable {
    override fun getRetailerId(): Int
        = retailer.id
}
