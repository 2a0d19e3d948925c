package de.elvivio.util

import android.view.View

object SubsequentActionFilterUtil {
    /**
     * Version of [View.setOnClickListener] that uses a [SubsequentActionFilter]
     */
    @JvmStatic
    fun View.setFilteredClickListener(filter: SubsequentActionFilter, clickListener: View.OnClickListener) {
        // This replaces any click listener already set on the view.
        setOnClickListener {
            // The clicked view is captured now and forwarded when the filter runs the action,
            // which may be later.
            filter.submit {
                clickListener.onClick(it)
            }
        }
    }

    /**
     * Version of [View.setFilteredClickListener] with a lambda
     */
    fun View.setFilteredClickListener(filter: SubsequentActionFilter, clickListener: (View) -> Unit) = setFilteredClickListener(filter, View.OnClickListener(clickListener))
}
