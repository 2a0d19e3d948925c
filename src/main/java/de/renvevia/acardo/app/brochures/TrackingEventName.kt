/*
 * Lists the event kinds that can be tracked. Gson reads and writes each constant by its
 * @SerializedName string, not by the Kotlin name. A constant can therefore be renamed without
 * changing its serialized form, but editing an annotation value does change it.
 */
package de.renvevia.acardo.app.brochures

import com.google.gson.annotations.SerializedName

enum class TrackingEventName {
  @SerializedName("brochure_impression")
  IMPRESSION,

  @SerializedName("brochure_click")
  OPEN,

  @SerializedName("brochurepage_view")
  PAGE_VIEWED,

  @SerializedName("brochurepage_duration")
  PAGE_VIEW_DURATION,

  @SerializedName("brochurepage_clickout")
  CLICKOUT,

  @SerializedName("coupon_preview")
  COUPON_PREVIEW,

  @SerializedName("redemption_attempt_app_coupon")
  REDEMPTION_ATTEMPT,

  @SerializedName("open_app_android")
  APP_OPEN,

  @SerializedName("start_app_android")
  APP_START,

  @SerializedName("push_received_app")
  PUSH_RECEIVED,

  @SerializedName("push_opening_app")
  PUSH_OPENED,

  @SerializedName("user_logout")
  LOGOUT
}
