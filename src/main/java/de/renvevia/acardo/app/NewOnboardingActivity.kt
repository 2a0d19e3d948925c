/*
 * Runs a five-page swipeable onboarding, then opens the main screen or a login dialog. A ViewPager
 * filled by OnboardingAdapter shows the page layouts, and a TabLayout tracks the current page. The
 * next button, the skip text and the back key move through the pages. Completion is kept as an
 * EventEngine event: it is checked in onCreate and fired by proceed(), which both skip and the
 * final next press call.
 */
package de.renvevia.acardo.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.elvivio.events.EventEngine
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment
import de.renvevia.android.R

class NewOnboardingActivity :AppCompatActivity(){

    private lateinit var viewPager:ViewPager
    private lateinit var adapter:OnboardingAdapter
    private val KEY_ONBOARDING_COMPLETED = "APP_ONBOARDING_COMPLETED"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)
        // Once the completion event has fired, proceed() runs right away from onCreate.
        if (!shouldShowOnboarding()) {
            proceed()
        }

        val layouts = intArrayOf(
                R.layout.onboarding_page_1,
                R.layout.onboarding_page_2,
                R.layout.onboarding_page_3,
                R.layout.onboarding_page_4,
                R.layout.onboarding_page_5)

        viewPager = findViewById(R.id.viewPager)

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)

        adapter = OnboardingAdapter(this, layouts)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)


        val btnNext = findViewById<Button>(R.id.btnNext)
        val skipTv = findViewById<TextView>(R.id.skip_tv)

        skipTv.setOnClickListener {
            proceed()
        }

        // With five layouts, pressing next on index 3 moves to index 4 and relabels the button.
        // Pressing it again on index 4 gives 5, which is not below 5, so proceed() runs.
        btnNext.setOnClickListener {

            val nextPageIndex = viewPager.currentItem + 1

            if (nextPageIndex == layouts.size - 1) {
                btnNext.text = "LOS GEHT'S!"
            }

            if (nextPageIndex < layouts.size) {
                viewPager.currentItem = nextPageIndex
            }
            else {
                proceed()
            }
        }

    }

    private fun saveOnboardingShowedState() {
        EventEngine.getInstance().fireEvent(KEY_ONBOARDING_COMPLETED)
    }

    private fun shouldShowOnboarding(): Boolean {
        return EventEngine.getInstance().getEventState(KEY_ONBOARDING_COMPLETED).neverOccurred()
    }

    /**
     * Back steps one page toward the first; only on page 0 does it fall through to the default
     * back handling.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem > 0)
            viewPager.currentItem -= 1
        else {
            super.onBackPressed()
        }
    }

    /**
     * The completion event is fired before the login check, so onboarding is not offered again
     * even if the login dialog is still pending.
     */
    private fun proceed() {
        saveOnboardingShowedState()

        if(ApiCalls.isLoggedIn()) {
            startNextActivity()
        } else {
            BlockingLoginDialogFragment().show(supportFragmentManager, null)
        }
    }

    private fun startNextActivity() = goToMainActivity()

    private fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }



}
