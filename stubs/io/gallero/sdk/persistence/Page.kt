// Stand-in for the scanner SDK core: a scanned page (id of its stored images, document polygon, detection result, filter).
package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.ImageFilterType

data class Page(
    val pageId: String,
    val polygon: List<PointF>,
    val result: DetectionResult,
    val filter: ImageFilterType
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pageId)
        dest.writeTypedList(polygon)
        dest.writeString(result.name)
        dest.writeString(filter.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Page> {
            override fun createFromParcel(source: Parcel) = Page(
                source.readString()!!,
                source.createTypedArrayList(PointF.CREATOR)!!,
                DetectionResult.valueOf(source.readString()!!),
                ImageFilterType.valueOf(source.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<Page>(size)
        }
    }
}
