/*
 * Describes one analytics event as a required name plus optional properties. The nested response
 * type holds only a nullable trackUuid.
 */
package de.renvevia.acardo.app.brochures

import de.renvevia.acardo.model.LatLngLocation

data class TrackingEvent(
  val event: TrackingEventName,
  val props: TrackingProps? = null
) {

  /**
   * Every field defaults to null, so each event sets just the properties it needs.
   */
  data class TrackingProps(
    val retailerId: Int? = null,
    val brochureId: Int? = null,
    val location: LatLngLocation? = null,
    val brochurePage: Int? = null,
    val duration: Int? = null,
    val trackUuid: String? = null,
    val posId: String? = null,
    val couponUuid: String? = null,
    val target: String? = null
  )

  data class BrochureTrackingResponse(
    val trackUuid: String?
  )
}
