/*
 * Draws a row of dot indicators along the bottom of a RecyclerView laid out by a
 * LinearLayoutManager, one dot per adapter item, and reserves room for them under every item. On
 * each frame, onDrawOver paints all dots in the inactive color. It then finds the first visible
 * item, eases how far that item has scrolled off the left edge, and paints one active dot at that
 * fractional position so it slides between dots. A single Paint is shared and its color is set
 * before each pass. The inactive pass comes first so the highlight lands on top.
 */
package de.renvevia.elvivio.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class CircleIndicatorDecoration : RecyclerView.ItemDecoration() {
    companion object {
        private val DP = Resources.getSystem().displayMetrics.density
    }

    private val indicatorItemWidth: Float
    private val indicatorHeight: Float

    private val interpolator = AccelerateDecelerateInterpolator()

    private val paint = Paint()

    var colorActive = Color.rgb(126, 126, 126)
    var colorInactive = Color.rgb(216, 216, 216)

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    var paddingLeft: Float = (3 * DP)
    var paddingRight: Float = (3 * DP)
    var paddingTop: Float = (0 * DP)
    var paddingBottom: Float = (0 * DP)
    /**
     * Setting 4 puts 4 on each side, so reading back gives 8.
     */
    var paddingHorizontal: Float
        get() = paddingLeft + paddingRight
        set(value) {
            paddingLeft = value
            paddingRight = value
        }
    var paddingVertical: Float
        get() = paddingTop + paddingBottom
        set(value) {
            paddingTop = value
            paddingBottom = value
        }

    var radius: Float = DP * 4

    init {
        // Runs after radius is initialized, so later radius changes resize the circles but not the
        // spacing or the reserved height.
        indicatorItemWidth = radius * 2
        indicatorHeight = radius * 2
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // Requires an adapter and a LinearLayoutManager; the !! and the cast throw otherwise.
        val adapter = parent.adapter!!

        val itemCount = adapter.itemCount

        // center horizontally, calculate width and subtract half from center
        val totalLength = (indicatorItemWidth + paddingHorizontal) * itemCount
        // For example, with radius 12 and padding 9 per side, each slot is 42. Five items span
        // 210, so in a parent 1080 wide the row starts at 435.
        val indicatorStartX = (parent.width - totalLength) / 2f

        // place at the bottom of the allotted space
        val indicatorPosY = (parent.height - indicatorHeight - paddingBottom)

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // find active page (which should be highlighted)
        val linearLayoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = linearLayoutManager.findFirstVisibleItemPosition()
        // When no item is visible, only the inactive dots are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // find offset of active page (if the user is scrolling)
        val activeChild = linearLayoutManager.findViewByPosition(activePosition)!!
        val left = activeChild.left
        val width = activeChild.width

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation

        val progress = interpolator.getInterpolation(left * -1 / width.toFloat())

        // For example, a page 1000 wide at left -250 gives 0.25, which eases to about 0.15. The
        // highlight then sits 0.15 of a slot past activePosition.
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition + progress)
    }

    private fun drawIndicator(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, position: Float) {
        // With the numbers above, position 1 starts at 435 + 42 + 9 = 486, and the circle center
        // is at 498.
        val startX = indicatorStartX + (indicatorItemWidth + paddingHorizontal) * position + paddingLeft
        c.drawCircle(startX + radius, indicatorPosY, radius, paint)
    }

    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        paint.color = colorInactive

        for (i in 0 until itemCount) {
            drawIndicator(c, indicatorStartX, indicatorPosY, i.toFloat())
        }
    }

    private fun drawHighlights(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, highlightProgressPosition: Float) {
        paint.color = colorActive

        drawIndicator(c, indicatorStartX, indicatorPosY, highlightProgressPosition)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Each item's bottom inset is the dot diameter plus the top and bottom padding, rounded to
        // whole pixels.
        outRect.bottom = (indicatorHeight + paddingVertical).roundToInt()
    }
}
