/*
 * Builds a tracking event that Gson can serialize, filling the shared fields when the object is
 * created and leaving the event-specific fields null for the caller. Property initializers run top
 * to bottom, so context is set before the user hash, user id and IP helpers read it. The init
 * block then replaces the two default coordinates. Gson and Java serialization both skip the
 * @Transient fields.
 */
package de.renvevia.acardo.model

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter

import com.auth0.android.jwt.Claim
import com.auth0.android.jwt.JWT
import com.google.gson.annotations.SerializedName

import de.elvivio.app.ApplicationPreferencesStore
import de.renvevia.acardo.tracking.EventTrackingConstants
import de.renvevia.acardo.tracking.Tracking
import de.renvevia.acardo.util.DateUtils

import java.io.Serializable
import java.math.BigInteger
import java.security.MessageDigest

class TrackingEventModel(context: Context) : Serializable {

    @Transient
    var context: Context = context

    @Transient
    private val versionName: String = "8.0.8"

    @SerializedName("business_unit")
    var businessUnit: String = "RENVEVIA"

    @SerializedName("user_hash")
    var userHash: String? = getUserHashToken()

    @SerializedName("user_id")
    var userId: String? = getUserIdFromToken()

    @SerializedName("created")
    var created: String? = DateUtils.dateTime

    @SerializedName("ip")
    var ip: String? = getIpAddress()

    @SerializedName("user_agent")
    var userAgent: String = "renvevia/" + versionName

    @SerializedName("channel")
    var channel: String = "APP"

    @SerializedName("longitude")
    var longitude: Double? = 1.1

    @SerializedName("latitude")
    var latitude: Double? = 1.1

    @SerializedName("type")
    var type: EventType? = null

    @SerializedName("deals")
    var eventDeal: ArrayList<EventDeal>? = null

    @SerializedName("page_id")
    var pageId: Int? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("clicked_link")
    var clickedLink: String? = null

    @SerializedName("duration")
    var duration: Long? = null

    @SerializedName("related_track_uuid")
    var relatedTrackUuid: String? = null



    var strategy: StrategyType = StrategyType.FALLBACK

    /**
     * Each line reads the last known location on its own, and keeps 1.1 when the location or its
     * latLng is null.
     */
    init {
        this.longitude = Tracking.getLastKnownTrackingLocation(this.context)?.latLng?.longitude ?: 1.1
        this.latitude = Tracking.getLastKnownTrackingLocation(this.context)?.latLng?.latitude ?: 1.1
    }

    private fun getIpAddress(): String {
        @Suppress("DEPRECATION") val ip =
                (context.applicationContext.getSystemService(
                        Context.WIFI_SERVICE
                ) as WifiManager)
                        .connectionInfo.ipAddress
        // The WifiManager address is an int, and formatIpAddress turns it into a dotted IPv4
        // string.
        return Formatter.formatIpAddress(ip)
    }

    /**
     * ifEmpty turns the empty default into null, so with no stored token the let block is skipped
     * and the result is null.
     */
    private fun getUserHashToken(): String? =
            ApplicationPreferencesStore.getInstance()
                    .loadValue(EventTrackingConstants.API_VALUE_TOKEN, "").ifEmpty { null }?.let {
                        val md = MessageDigest.getInstance("MD5")
                        // Trimming and lowercasing first means that spellings of one email that
                        // differ in case or padding give the same hash.
                        val email = getClaimFromJwt(it, "email").trim().lowercase()
                        // BigInteger drops leading zeros, so a digest that starts with byte 0x0a
                        // prints as 31 hex digits. padStart restores the fixed 32-character form.
                        BigInteger(1, md.digest(email.toByteArray())).toString(16).padStart(32, '0')
                    }

    private fun getUserIdFromToken(): String? =
            ApplicationPreferencesStore.getInstance()
                    .loadValue(EventTrackingConstants.API_VALUE_TOKEN, "").ifEmpty { null }?.let { token ->
                        getClaimFromJwt(token, "user")
                    }



    companion object {
        @JvmStatic
        fun getClaimFromJwt(token: String, field: String): String {
            val jwt = JWT(token)
            val claim: Claim? = jwt.claims[field]
            return claim?.asString()!!
        }
    }

    override fun toString(): String {
        return "TrackingEventModel(context=$context, versionName='$versionName', businessUnit='$businessUnit', userHash=$userHash, userId=$userId, created=$created, ip=$ip, userAgent='$userAgent', channel='$channel', longitude=$longitude, latitude=$latitude, type=$type, eventDeal=$eventDeal, pageId=$pageId, title=$title, message=$message, clickedLink=$clickedLink, duration=$duration, relatedTrackUuid=$relatedTrackUuid)"
    }


}
