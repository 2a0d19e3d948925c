package de.elvivio.uicomponents.onboarding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import de.elvivio.uicomponents.R
import de.elvivio.widget.ScrollDurationViewPager
import de.elvivio.widget.ViewPagerIndicator

/**
 * Controller which can show
 * swipable onboarding screens.
 *
 * Each screen is build on the given
 * [OnboardingViewModel] which contains all necessary layout resources.
 */
open class OnboardingViewController(
    private val activity: Activity,
    onboardingContainer: ViewGroup,
    private val onboardingViewModel: OnboardingViewModel,
    var completionListener: CompletionListener
) : View.OnClickListener {

    /**
     * Interface to get called when onboarding was completed.
     */
    interface CompletionListener {

        /**
         * Will be called when the user did complete the onboarding or pressed skip (if enabled).
         *
         * @param hasBeenSkipped if the user pressed skip
         */
        fun onOnboardingCompleted(hasBeenSkipped: Boolean)
    }

    /**
     * Listener for the page progress of the onboarding.
     */
    interface ProgressListener {

        /**
         * Will be called during swiping.
         */
        fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
            totalProgress: Float
        )

        /**
         * Will be called when a new page was selected.
         */
        fun onPageSelected(position: Int)

        /**
         * Will be called when the transition is completed.
         */
        fun onTransitionFinished(position: Int)

        /**
         * Will be called when a page view was created.
         */
        fun onPageCreated(position: Int, pageView: View)
    }

    /** If true the custom pager indicator will get shown */
    var showPageIndicator: Boolean = false
        set(value) {
            field = value
            updatePageIndicatorVisibility()
        }

    /**
     * If set to true parallax effect while swiping will be enabled.
     */
    var isParallaxEnabled = true

    /**
     * Listener which get called on progress updates.
     */
    var progressListener: ProgressListener? = null

    /**
     * Even when true, the skip button is hidden on the last page.
     */
    var showSkipButton: Boolean = false
        set(value) {
            field = value
            updateSkipButtonVisibility()
        }

    /**
     * This is always null, so the init block always inflates DEFAULT_LAYOUT.
     */
    protected val customLayout: Int? = null
    val rootView: View
    private val backgroundView: View
    private val foreGroundView: View

    val continueButton: Button
    val skipButton: Button
    private val pageIndicator: View

    private val progressHorizontal: HorizontalScrollView?
    private val backgroundImage: ImageView?
    val viewPager: ScrollDurationViewPager
    val pagerAdapter: OnboardingPagerAdapter

    private val buttonNextText: String
    private val buttonEndText: String

    /**
     * Set on each selection and cleared when the pager next settles, so each selection yields one
     * transition-finished report.
     */
    private var newPageSelected = false

    init {
        val layoutInflater = activity.layoutInflater
        // With attachToRoot true the container itself is returned, so later lookups search the
        // whole container.
        rootView = layoutInflater.inflate(customLayout ?: DEFAULT_LAYOUT, onboardingContainer, true)
        backgroundView =
            tryInflateCustomLayout(
                onboardingViewModel.backgroundLayout,
                rootView.findViewById(R.id.background_container)
            )
        foreGroundView =
            tryInflateCustomLayout(
                onboardingViewModel.foregroundLayout,
                rootView.findViewById(R.id.foreground_container)
            )
        // A view with the custom id wins over the bundled default, which is then hidden.
        continueButton = rootView.getDefaultedView(R.id.continue_button, R.id.default_continue_button)
        skipButton = rootView.getDefaultedView(R.id.skip_button, R.id.default_skip_button)
        pageIndicator = rootView.getDefaultedView(R.id.page_indicator, R.id.default_page_indicator)
        progressHorizontal = rootView.findViewById(R.id.background_scroll_view_horizontal)
        backgroundImage = rootView.findViewById(R.id.background_image_view)
        viewPager = rootView.findViewById(R.id.view_pager)
        // Pages are only created once start() sets the adapter, so a progressListener attached
        // before start() receives every creation.
        pagerAdapter = OnboardingPagerAdapter(activity, onboardingViewModel.swipeLayouts, object : OnboardingPagerAdapter.PageCreationListener {
            override fun onPageCreated(position: Int, pageView: View) {
                this@OnboardingViewController.onPageCreated(
                    position,
                    pageView
                )
            }
        }, null)
        buttonNextText = onboardingViewModel.buttonNextText
        buttonEndText = onboardingViewModel.buttonEndText
        // This must follow the viewPager and pagerAdapter assignments because the setter reads
        // both.
        showSkipButton = shouldShowView(skipButton, R.id.default_skip_button, onboardingViewModel.showSkipButton)
        showPageIndicator =
            shouldShowView(pageIndicator, R.id.default_page_indicator, onboardingViewModel.showPageIndicator)
    }

    /**
     * Starts the setup of the view. This should have been called after the creation
     * of the [OnboardingViewController] and a possibly attachment of a [ProgressListener]
     */
    fun start() {
        setupButtons()
        setupViewPager()
        setupPageIndicator()
        setupBackgroundDrawable()
        // The pager reports no selection for its initial item, so page 0 is selected here to set
        // the button text and skip visibility after setupButtons.
        onPageSelected(0)
    }

    /**
     * Handles clicks on the continue button.
     *
     * @param view continue button
     */
    override fun onClick(view: View) {
        // On the last page, continue completes instead of advancing. With 3 pages, item 2
        // completes.
        val showNextViewPagerItem = viewPager.currentItem < pagerAdapter.count - 1
        if (showNextViewPagerItem) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        } else {
            completionListener.onOnboardingCompleted(hasBeenSkipped = false)
        }
    }

    /**
     * Call this if the user tries to press back.
     * @return whether back was handled in this controller or not.
     */
    fun handleBackPressed(): Boolean {
        // At page 0 this returns false, leaving back to the caller.
        val showPreviousViewPagerItem = viewPager.currentItem > 0
        if (showPreviousViewPagerItem) {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }
        return showPreviousViewPagerItem
    }

    /**
     * Sets up the click listeners for the continue and skip buttons.
     * Also adds texts to the buttons.
     */
    protected fun setupButtons() {
        continueButton.setOnClickListener(this)
        skipButton.setOnClickListener {
            completionListener.onOnboardingCompleted(hasBeenSkipped = true)
        }
        skipButton.text = onboardingViewModel.buttonSkipText
        skipButton.visibility = if (showSkipButton) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the [ViewPager].
     */
    protected fun setupViewPager() {
        viewPager.adapter = pagerAdapter
        viewPager.setScrollDuration(onboardingViewModel.transitionDuration, DecelerateInterpolator())
        viewPager.enableSwipe(true)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val maxPosition = (pagerAdapter.count - 1).coerceAtLeast(1)
                // This is the fraction of the whole run. With 4 pages, position 1 at offset 0.5
                // gives 1.5 / 3 = 0.5.
                val totalProgress = (position + positionOffset) / maxPosition
                this@OnboardingViewController.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels,
                    totalProgress
                )
            }

            override fun onPageSelected(position: Int) {
                this@OnboardingViewController.onPageSelected(position)
                newPageSelected = true
            }

            override fun onPageScrollStateChanged(state: Int) {
                // report a finished transition only once the pager is idle after a new page was selected
                if (state == ViewPager.SCROLL_STATE_IDLE && newPageSelected) {
                    newPageSelected = false
                    this@OnboardingViewController.onTransitionFinished(viewPager.currentItem)
                }
            }
        })
    }

    /**
     * Sets up the [ViewPagerIndicator] with view pager.
     * Adds colors if set in [OnboardingViewModel].
     */
    protected fun setupPageIndicator() {
        // A custom page indicator must implement ViewPagerIndicator, otherwise start() throws.
        if (pageIndicator is ViewPagerIndicator) {
            pageIndicator.attachToViewPager(viewPager)
            onboardingViewModel.pageIndicatorSelectedColor?.let { pageIndicator.setSelectedColor(it) }
            onboardingViewModel.pageIndicatorUnselectedColor?.let { pageIndicator.setUnselectedColor(it) }
            updatePageIndicatorVisibility()
        } else {
            throw IllegalArgumentException(
                "The View used as custom PageIndicator (id: page_indicator) does not implement the " +
                        "ViewPagerIndicator interface. Either let your custom view implement the Interface " +
                        "or use a custom OnboardingViewController and override setupPageIndicator()"
            )
        }
    }

    /**
     * Sets up background.
     * Set the [OnboardingViewModel] `backgroundDrawable`.
     */
    protected fun setupBackgroundDrawable() {
        // 0 means no resource, and the image view keeps whatever its layout set.
        if (onboardingViewModel.backgroundDrawable != 0) {
            backgroundImage?.setImageResource(onboardingViewModel.backgroundDrawable)
        }
    }

    private fun updateBackgroundImagePosition(position: Int, positionOffsetPixels: Int) {
        backgroundImage?.let {
            // Calculate and move to position on background scroll view
            val scrollX = if (isParallaxEnabled && pagerAdapter.count > 1) {
                // The spare image width is spread across the page steps. With an image 3000 wide,
                // a pager 1000 wide and 3 pages, scale = 2000 / 2000 = 1, so page 1 scrolls to
                // 1000 and page 2 to 2000, the right edge. Without parallax the image stays
                // centred at (3000 - 1000) / 2 = 1000.
                val scale =
                    (it.width - viewPager.width).toFloat() / (viewPager.width * (pagerAdapter.count - 1))
                ((position * viewPager.width + positionOffsetPixels) * scale).toInt()
            } else {
                (it.width - viewPager.width) / 2
            }
            progressHorizontal?.scrollTo(scrollX, 0)
        }
    }

    private fun updateSkipButtonVisibility() {
        // This local shadows the property. Skip is hidden on the last page, where continue already
        // ends the onboarding, and whenever this.showSkipButton is false.
        val showSkipButton = viewPager.currentItem >= pagerAdapter.count - 1
        skipButton.visibility = if (showSkipButton || !this.showSkipButton) View.GONE else View.VISIBLE
    }

    private fun updatePageIndicatorVisibility() {
        pageIndicator.visibility = if (showPageIndicator) View.VISIBLE else View.GONE
    }

    /**
     * Will be called while scrolling the view.
     */
    protected fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int, totalProgress: Float) {
        updateBackgroundImagePosition(position, positionOffsetPixels)
        progressListener?.onPageScrolled(position, positionOffset, positionOffsetPixels, totalProgress)
    }

    /**
     * Will be called after scrolling the view. This will be also called for the position 0 on start.
     */
    protected fun onPageSelected(position: Int) {
        val showEndText = position >= pagerAdapter.count - 1
        continueButton.text = if (showEndText) buttonEndText else buttonNextText
        updateSkipButtonVisibility()
        progressListener?.onPageSelected(position)
    }

    protected fun onTransitionFinished(position: Int) {
        progressListener?.onTransitionFinished(position)
    }

    /**
     * Will be called when a new page was created
     */
    protected fun onPageCreated(position: Int, pageView: View) {
        progressListener?.onPageCreated(position, pageView)
    }

    /**
     * Gets called from the [OnboardingViewController] to return a view from the two given Ids.
     *
     * This takes the view with first Id by default. If it is null, then the one with the
     * second id is returned.
     *
     * @param primaryId
     * Id that is searched first. This one has priority
     * @param secondaryId
     * Id of the default view, used if the first one is missing. If the first one is found,
     * the visibility of this view is set to `GONE`.
     */
    private fun <T : View> View.getDefaultedView(primaryId: Int, secondaryId: Int): T {
        val primaryView = findViewById<View?>(primaryId)
        val secondaryView = findViewById<View>(secondaryId)

        // The cast is unchecked, so a view of the wrong type fails where the result is assigned.
        return (primaryView?.also {
            secondaryView.visibility = View.GONE
        } ?: secondaryView) as T
    }

    private fun shouldShowView(view: View, defaultViewId: Int, viewModelValue: Boolean?): Boolean {
        // Without a view-model value, a custom view is shown and the bundled default is not.
        val isCustomView = view != rootView.findViewById<View>(defaultViewId)
        return viewModelValue ?: isCustomView
    }

    /**
     * Layout 0 keeps the container's own children. Otherwise they are replaced, and inflating with
     * a parent attaches the layout and returns the container, so the container is returned either
     * way.
     */
    private fun tryInflateCustomLayout(layout: Int, viewContainer: ViewGroup): View {
        if (layout == 0) {
            return viewContainer
        } else {
            viewContainer.removeAllViews()
            val view = LayoutInflater.from(activity).inflate(layout, viewContainer)
            return view
        }
    }

    companion object {
        private val DEFAULT_LAYOUT = R.layout.onboarding_base
    }
}
