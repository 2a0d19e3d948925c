// Stand-in for the scanner SDK core: a scanned page (id of its stored images, document polygon, detection result, filter).
package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.ImageFilterType

data class Page(
    val pageId: String,
    val polygon: List<PointF>,
    val result: DetectionResult,
    val filter: ImageFilterType
) : Parcelable, Serializable {

    /** PointF can't be serialized: the page is written as its plain values. */
    private fun writeReplace(): Any =
        SerializedPage(pageId, polygon.flatMap { listOf(it.x, it.y) }.toFloatArray(), result, filter)

    private class SerializedPage(
        val pageId: String,
        val polygon: FloatArray,
        val result: DetectionResult,
        val filter: ImageFilterType
    ) : Serializable {
        private fun readResolve(): Any = Page(pageId, polygon.toList().chunked(2) { PointF(it[0], it[1]) }, result, filter)
    }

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
