/*
 * Section kinds whose ordinals serve as the start list's view types.
 */
package de.renvevia.acardo.app.start

import java.io.Serializable

enum class SectionType : Serializable { topDeals, favoriteMarket, moreCashbacks, moreBrochures, partnerOffers; }
