/*
 * Contract for page indicators: attach to a ViewPager and set selected and unselected colors.
 */
package de.elvivio.widget

import androidx.annotation.ColorInt
import androidx.viewpager.widget.ViewPager

interface ViewPagerIndicator {

    fun attachToViewPager(viewPager: ViewPager)

    fun setSelectedColor(@ColorInt color: Int)

    fun setUnselectedColor(@ColorInt color: Int)
}
