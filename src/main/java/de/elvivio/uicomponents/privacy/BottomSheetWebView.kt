package de.elvivio.uicomponents.privacy

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * Subclass that allows scrolling when used in a
 * BottomSheet together with a scrollable footer/header.
 */
class BottomSheetWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Asking parents not to intercept on every touch keeps the bottom sheet from taking over
     * drags, so the page itself scrolls.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(ev)
    }
}
