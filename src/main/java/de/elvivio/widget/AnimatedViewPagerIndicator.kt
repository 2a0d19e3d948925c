/*
 * Adapts the com.rd PageIndicatorView to the ViewPagerIndicator interface, passing pager
 * attachment and both color setters straight to the base class.
 */
package de.elvivio.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView

class AnimatedViewPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PageIndicatorView(context, attrs, defStyleAttr), ViewPagerIndicator {

    init {
        // Auto-visibility is turned off once, at construction, before any pager is attached.
        setAutoVisibility(false)
    }

    override fun attachToViewPager(viewPager: ViewPager) {
        super.setViewPager(viewPager)
    }

    override fun setSelectedColor(color: Int) {
        super.setSelectedColor(color)
    }

    override fun setUnselectedColor(color: Int) {
        super.setUnselectedColor(color)
    }

}
