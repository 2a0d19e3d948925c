/*
 * Holds the settings for an onboarding screen: background drawable and layout, the layouts of the
 * pages swiped through, a foreground layout, button texts, options for the skip button and page
 * indicator, and a transition duration. The nested Builder collects these values through setters
 * that each return the builder, so calls can be chained. create() then passes them to the
 * constructor. On the way, the nullable next and end texts go through Defaulter.get, because the
 * constructor takes a non-null String for them. The skip text and the optional flags and colours
 * are passed on unchanged, null included.
 */
package de.elvivio.uicomponents.onboarding

import android.content.Context

import androidx.annotation.StringRes

import de.elvivio.model.Defaulter
import de.elvivio.uicomponents.R

/**
 * Use [OnboardingViewModel.Builder] to create a [OnboardingViewModel]
 */
class OnboardingViewModel(
    val backgroundDrawable: Int,
    val backgroundLayout: Int,
    val swipeLayouts: IntArray,
    val foregroundLayout: Int,
    val buttonNextText: String,
    val buttonEndText: String,
    val buttonSkipText: String?,
    val showSkipButton: Boolean?,
    val pageIndicatorSelectedColor: Int?,
    val pageIndicatorUnselectedColor: Int?,
    val showPageIndicator: Boolean?,
    val transitionDuration: Int) {

    /**
     * Reads the three default button strings from context as soon as it is built, so the context
     * must be able to resolve resources at that point. Any layout or drawable that is never set
     * stays 0, and swipeLayouts stays an empty array. The indicator colours and the show flags
     * stay null unless their setters are called.
     */
    class Builder(private val context: Context) {
        private var backgroundDrawable: Int = 0
        private var backgroundLayout: Int = 0
        private var foregroundLayout: Int = 0
        private var pageIndicatorSelectedColor: Int? = null
        private var pageIndicatorUnselectedColor: Int? = null
        private var showPageIndicator: Boolean? = null
        private var showSkipButton: Boolean? = null
        private var swipeLayouts = intArrayOf()
        /**
         * Starts at the companion's 500 and is replaced only by setTransitionDuration.
         */
        private var transitionDuration = OnboardingViewModel.DEFAULT_TRANSITION_DURATION
        private var buttonNextText: String? = context.getString(OnboardingViewModel.DEFAULT_BUTTON_NEXT_TEXT_RES)
        private var buttonEndText: String? = context.getString(OnboardingViewModel.DEFAULT_BUTTON_END_TEXT_RES)
        private var buttonSkipText: String? = context.getString(OnboardingViewModel.DEFAULT_BUTTON_SKIP_TEXT_RES)

        fun setBackgroundDrawable(backgroundDrawable: Int) = apply { this.backgroundDrawable = backgroundDrawable }

        fun setBackgroundLayout(backgroundLayout: Int) = apply { this.backgroundLayout = backgroundLayout }

        fun setSwipeLayouts(swipeLayouts: IntArray) = apply { this.swipeLayouts = swipeLayouts }

        fun setForegroundLayout(foregroundLayout: Int) = apply { this.foregroundLayout = foregroundLayout }

        /**
         * Null is accepted here and in setButtonEndText; create() still produces a non-null text
         * by passing it through Defaulter.get.
         */
        fun setButtonNextText(buttonNextText: String?) = apply { this.buttonNextText = buttonNextText }

        fun setButtonEndText(buttonEndText: String?) = apply { this.buttonEndText = buttonEndText }

        /**
         * Unlike the next and end texts, a null skip text reaches the model as null.
         */
        fun setButtonSkipText(buttonSkipText: String?) = apply { this.buttonSkipText = buttonSkipText }

        fun setShowSkipButton(showSkipButton: Boolean) = apply { this.showSkipButton = showSkipButton }

        /**
         * @see [setButtonNextText]
         */
        fun setButtonNextTextRes(@StringRes buttonNextTextRes: Int) = apply { setButtonNextText(context.getString(buttonNextTextRes)) }

        /**
         * @see [setButtonEndText]
         */
        fun setButtonEndTextRes(@StringRes buttonEndTextRes: Int) = apply { setButtonEndText(context.getString(buttonEndTextRes)) }

        /**
         * @see [setButtonSkipText]
         */
        fun setButtonSkipTextRes(@StringRes buttonSkipTextRes: Int) = apply { setButtonSkipText(context.getString(buttonSkipTextRes)) }

        fun setPageIndicatorSelectedColor(pageIndicatorSelectedColor: Int) = apply { this.pageIndicatorSelectedColor = pageIndicatorSelectedColor }

        fun setPageIndicatorUnselectedColor(pageIndicatorUnselectedColor: Int) = apply { this.pageIndicatorUnselectedColor = pageIndicatorUnselectedColor }

        fun setShowPageIndicator(showPageIndicator: Boolean) = apply { this.showPageIndicator = showPageIndicator }

        fun setTransitionDuration(transitionDuration: Int) = apply { this.transitionDuration = transitionDuration }

        /**
         * Can be called more than once; each call builds a new model from the current builder
         * state. The swipeLayouts array is passed by reference, not copied.
         */
        fun create() = OnboardingViewModel(
                backgroundDrawable,
                backgroundLayout,
                swipeLayouts,
                foregroundLayout,
                Defaulter.get(buttonNextText),
                Defaulter.get(buttonEndText),
                buttonSkipText,
                showSkipButton,
                pageIndicatorSelectedColor,
                pageIndicatorUnselectedColor,
                showPageIndicator,
                transitionDuration
        )
    }

    /**
     * Holds the defaults the Builder starts from: a duration and three string resource ids read
     * when the builder is constructed.
     */
    companion object {
        private const val DEFAULT_TRANSITION_DURATION = 500
        @StringRes private val DEFAULT_BUTTON_NEXT_TEXT_RES = R.string.onboarding_button_text_next
        @StringRes private val DEFAULT_BUTTON_END_TEXT_RES = R.string.onboarding_button_text_end
        @StringRes private val DEFAULT_BUTTON_SKIP_TEXT_RES = R.string.onboarding_button_text_skip
    }
}
