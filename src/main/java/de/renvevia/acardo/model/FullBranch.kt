/*
 * Describes one retailer branch: address, map location, redemption data and optional coupon,
 * cashback and brochure arrays. Equality and hashing use posId alone, so branches sharing a posId
 * count as one in sets and maps even when other fields differ. toSection turns the branch into a
 * favoriteMarket Section with a single Store, passing the item arrays through unchanged.
 */
package de.renvevia.acardo.model

import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.Section
import de.renvevia.acardo.app.start.SectionType
import de.renvevia.acardo.app.start.StartBrochure
import de.renvevia.acardo.app.start.Store
import java.io.Serializable

data class FullBranch(
    val posId: String,
    val retailer: Retailer,
    val name: String,
    val street: String,
    val zipcode: String,
    val city: String,
    val location: LatLngLocation,
    val redemptionType: Int,
    val zoom: Float,
    val tan: String,
    val hint: String,
    val disabled: Boolean?,

    val couponItems: Array<BranchInfo.Coupon>?,
    val cashbackItems: Array<Cashback>?,
    val brochureItems: Array<StartBrochure>?

) : Serializable {

    // Branches are identified by their posId only
    override fun equals(other: Any?): Boolean {
        // For a non-FullBranch or null, the elvis yields false, and a String never equals a
        // Boolean, so the result is false.
        return posId == ((other as? FullBranch)?.posId ?: false)
    }

    /**
     * Hashes posId only, matching equals.
     */
    override fun hashCode(): Int {
        return posId.hashCode()
    }

    fun toSection(): Section {
        val store =
            Store(
                redemptionType, zoom, tan, hint
            )
        store.posId = posId
        store.name = name
        store.location = location
        // Stores only the count, e.g. three coupon items give 3; a null array gives 0.
        store.coupons = couponItems?.size ?: 0
        store.street = street
        store.zipcode = zipcode
        store.city = city
        // A null disabled flag is treated as enabled.
        store.disabled = disabled ?: false
        store.retailer = retailer
        return Section(
            SectionType.favoriteMarket,
            null,
            arrayOf(store),
            couponItems,
            cashbackItems,
            brochureItems
        )
    }
}
