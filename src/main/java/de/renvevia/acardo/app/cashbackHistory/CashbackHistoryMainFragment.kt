/*
 * Shows a full-screen dialog with two tabs bound to a ViewPager. onCreateView only inflates the
 * layout. onViewCreated then adds the tabs, builds the adapter from the tab count and wires
 * syncing both ways: swiping a page selects its tab, and tapping a tab moves the pager. The
 * companion object holds a shared date format and a factory method.
 */
package de.renvevia.acardo.app.cashbackHistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.android.R

import java.text.SimpleDateFormat

class CashbackHistoryMainFragment : FullScreenDialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout holding the tabs and the pager.
        return inflater.inflate(R.layout.fragment_cashback_history_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayout: TabLayout = view.findViewById(R.id.cashback_history_tablayout)
        val viewPager: ViewPager = view.findViewById(R.id.cashback_history_viewPager)

        tabLayout.addTab(tabLayout.newTab().setText("Bonhistorie"))
        tabLayout.addTab(tabLayout.newTab().setText("Auszahlungshistorie"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The tabs must be added before this call, because tabCount here fixes the adapter's page
        // count at two.
        val adapter = CashbackHistoryFragmentAdapter(
                requireContext(),
                childFragmentManager,
                tabLayout.tabCount
        )
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            // Reselecting or leaving a tab needs no action; only selection moves the pager.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

    companion object {
        /**
         * The pattern prints a two-digit day, month and year separated by dots.
         */
        val dateFormat = SimpleDateFormat("dd.MM.yy")
        @JvmStatic
        fun createInstance() = CashbackHistoryMainFragment()
    }
}
