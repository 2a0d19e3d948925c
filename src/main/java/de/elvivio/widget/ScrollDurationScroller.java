/*
 * Scroller that swaps the duration of every startScroll call for the one fixed at construction,
 * whatever the caller passes.
 */
package de.elvivio.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollDurationScroller extends Scroller {
 
     /**
      * Milliseconds applied to each scroll.
      */
     private final int duration;
 
     public ScrollDurationScroller(Context context, int duration) {
         super(context);
         this.duration = duration;
     }
 
     public ScrollDurationScroller(Context context, Interpolator interpolator, int duration) {
         super(context, interpolator);
         this.duration = duration;
     }
 
     @Override
     public void startScroll(int startX, int startY, int dx, int dy, int d) {
         // The requested d is ignored in favor of the stored duration.
         super.startScroll(startX, startY, dx, dy, duration);
     }
 
     @Override
     public void startScroll(int startX, int startY, int dx, int dy) {
         super.startScroll(startX, startY, dx, dy, duration);
     }
}
