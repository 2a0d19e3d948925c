// Stand-in for the scanner SDK core: polygon helpers (relative coordinates 0..1).
package io.gallero.sdk.util

import android.graphics.PointF

object PolygonHelper {
    @JvmStatic
    fun getFullPolygon(): List<PointF> = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))
}
