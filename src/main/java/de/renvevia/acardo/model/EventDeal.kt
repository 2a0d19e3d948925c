/*
 * Holds one deal's fields as Gson-mapped properties under snake_case keys and is Serializable. The
 * constructor accepts a Context it never stores. It also takes a type argument that init copies
 * into the annotated body property, so only that property carries the "type" key.
 */
package de.renvevia.acardo.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EventDeal(

    context: Context,

    @SerializedName("id")
    var dealId: Int? = null,

    @SerializedName("deal_position")
    var dealPosition: Int? = null,

    @SerializedName("couponcode")
    var couponcode: String? = null,

    @SerializedName("used_serial")
    var usedSerial: String? = null,

    @SerializedName("face_value_type")
    var faceValueType: String? = null,

    @SerializedName("face_value")
    var faceValue: String? = null,

    @SerializedName("title")
    var title: String? = null,

    type: DealType? = DealType.CASHBACK

) : Serializable {

    @SerializedName("type")
    var type: DealType? = DealType.CASHBACK

    /**
     * Runs after the CASHBACK initializer above, so an explicitly passed null replaces that
     * default.
     */
    init {
        this.type = type
    }

    /**
     * Prefixes the default class-and-hash string, and leaves type out of the printed fields.
     */
    override fun toString(): String {
        return (super.toString() +
            "EventDeal(" +
            "dealId=$dealId, " +
            "dealPosition=$dealPosition, " +
            "couponcode=$couponcode, " +
            "usedSerial=$usedSerial, " +
            "faceValueType=$faceValueType, " +
            "faceValue=$faceValue, " +
            "title=$title)")
    }

}
