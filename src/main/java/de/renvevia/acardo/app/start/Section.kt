/*
 * A Serializable value for one section: a nullable type plus one nullable item array per kind of
 * content.
 */
package de.renvevia.acardo.app.start

import de.renvevia.acardo.model.BranchInfo

import java.io.Serializable

data class Section(val type: SectionType?, val topdealItems: Array<TopDeal>?, val storeItems: Array<Store>?, val couponItems: Array<BranchInfo.Coupon>?, val cashbackItems: Array<Cashback>?, val brochureItems: Array<StartBrochure>?) : Serializable
