/*
 * Holds one text value with its confidence score and lets it travel in a Parcel. writeToParcel
 * writes the text and then the confidence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package io.gallero.sdk.ui.view.idcard.entity

import android.os.Parcel
import android.os.Parcelable

data class IdCardTextFieldResult(
    val text: String,
    val confidence: Float
) : Parcelable {

    /**
     * Throws if the string read from the parcel is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeFloat(confidence)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IdCardTextFieldResult> {
        override fun createFromParcel(parcel: Parcel): IdCardTextFieldResult {
            return IdCardTextFieldResult(parcel)
        }

        override fun newArray(size: Int): Array<IdCardTextFieldResult?> {
            return arrayOfNulls(size)
        }
    }
}
