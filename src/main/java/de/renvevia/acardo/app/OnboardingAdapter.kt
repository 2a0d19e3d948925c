/*
 * Page count is the length of the layout array. Each page is inflated fresh from its layout, added
 * to the container and returned as its own key. isViewFromObject compares that key by identity,
 * and destroyItem removes it.
 */
package de.renvevia.acardo.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One static onboarding page per layout, in the given order.
 */
class OnboardingAdapter(private val context: Context, private val layouts: IntArray) : PagerAdapter() {

    override fun getCount() = layouts.size

    override fun isViewFromObject(view: View, page: Any) = view === page

    /**
     * Inflating detached and then adding by hand returns the page view itself rather than the
     * container.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        LayoutInflater.from(context).inflate(layouts[position], container, false).also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }
}
