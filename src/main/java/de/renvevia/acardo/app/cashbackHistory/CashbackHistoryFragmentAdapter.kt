/*
 * Supplies the pages of the cashback history pager. Position 0 gives the cashback list, 1 the
 * payout list, and any other position falls back to the cashback list. The page count is the tab
 * count passed in.
 */
package de.renvevia.acardo.app.cashbackHistory

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

internal class CashbackHistoryFragmentAdapter(private val myContext: Context, fm: FragmentManager, internal var totalTabs:Int ) :
        FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                CashbackHistoryFragment()
            }
            1 -> {
                PayoutHistoryFragment()
            }
            else -> CashbackHistoryFragment()
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }
    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages instead
     * of keeping the current fragments.
     */
    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE
    }
}
