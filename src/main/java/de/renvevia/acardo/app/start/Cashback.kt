/*
 * Serializable cashback offer with dates, limits, face value text and an optional brand, retailers
 * and rebatable items.
 */
package de.renvevia.acardo.app.start

import de.renvevia.acardo.model.BranchInfo
import de.renvevia.acardo.model.Retailer
import java.io.Serializable
import java.util.Date

data class Cashback(
        val id: Long,
        val imageUrl: String,
        val title: String,
        val description: String,
        val startDate: Date,
        val endDate: Date,
        val userLimit: Long,
        val remainingTotal: Long,
        val limitationLevel: String,
        val facevalueType: String,
        val facevalueText: String,
        val disclaimer: String?,
        val link: String?,
        val brand: Retailer?,
        val retailers: Array<Retailer>?,
        val rebatableItems: Array<BranchInfo.RebatableInfo>?,
        val vegan: Boolean?
) : Serializable {

    /**
     * Equality and hashCode use only id, so offers with the same id are equal even when other
     * fields, arrays included, differ.
     */
    override fun equals(other: Any?) = other is Cashback && this.id == other.id

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
