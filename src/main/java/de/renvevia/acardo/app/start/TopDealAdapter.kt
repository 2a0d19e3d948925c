/*
 * Binds `TopDeal` items to image rows in the given RecyclerView and turns that list into a
 * self-advancing carousel. The timer starts in `init` with a 3000 ms delay and period. An
 * attach-state listener pauses it when the list leaves the window and resumes it when the list
 * returns. Each row loads its image with an animation over a transparent 16:9 placeholder.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.util.TimerHandler
import de.elvivio.widget.AsyncImageView
import de.renvevia.android.R

class TopDealAdapter(val context: Context, val recycler: RecyclerView) :
    BaseRecyclerAdapter<TopDeal>() {

    private val timerHandler = TimerHandler()

    init {
        // Auto-advance to the next deal every three seconds while the list is idle
        timerHandler.start(
            { run {
                (recycler.layoutManager as? LinearLayoutManager)?.let {
                    // Skips the tick while the user drags or the list settles. An empty list also
                    // returns early, which keeps the modulo below from dividing by zero.
                    if (recycler.scrollState != RecyclerView.SCROLL_STATE_IDLE || it.itemCount == 0) {
                        return@let
                    }
                    // Wraps around the list: with 5 items and position 4 first visible, (4+1)%5 =
                    // 0 scrolls back to the start. `NO_POSITION` (-1) yields 0.
                    recycler.smoothScrollToPosition(
                        ((it.findFirstVisibleItemPosition() + 1)
                                % it.itemCount)
                    )
                }
            }
            }, 3000L, 3000L)
        // The timer runs only while the list is on screen, so a closed start screen no longer
        // keeps it and the list alive.
        recycler.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = timerHandler.resume()

            override fun onViewDetachedFromWindow(v: View) = timerHandler.pause()
        })
    }

    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.item_start_topdeal, parent, false)
    }

    override fun fillItemView(holder: BaseViewHolder<TopDeal>) {
        holder.itemView.findViewById<AsyncImageView>(R.id.image)?.let {
            // The placeholder drawable fills the slot until the image URL has loaded.
            ImageLoadingAnimationHelper.setImageUrlWithAnimation(
                it,
                holder.item.image,
                R.drawable.transparent_16_9
            )
        }
    }
}
