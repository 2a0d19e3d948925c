package de.elvivio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ScrollDurationViewPager extends SwipeAwareViewPager
{
	public ScrollDurationViewPager(Context context)
	{
		super(context);
	}

	public ScrollDurationViewPager(Context context,
			AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}
	
	/**
	 * Set the duration of the sliding animation.
	 *
	 * @param durationInMillis How long the sliding animation should last
	 */
	public void setScrollDuration(int durationInMillis)
	{
		setScrollDuration(durationInMillis, null);
	}
	
	/**
     * Set the duration of the sliding animation.
     * 
     * @param durationInMillis How long the sliding animation should last
     * @param interpolator Interpolator, linear if null
     */
    public void setScrollDuration(int durationInMillis, Interpolator interpolator)
    {
        try{
            Field mScroller;
            // The field is looked up on ViewPager itself, since getDeclaredField does not see
            // fields declared in superclasses.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ScrollDurationScroller scroller = new ScrollDurationScroller(getContext(), 
                    interpolator==null ? new LinearInterpolator() : interpolator,
                            durationInMillis);
            // This replaces ViewPager's private scroller for this instance only. If the field is
            // missing or inaccessible, the exceptions are swallowed and the default scroller and
            // duration stay in place.
            mScroller.set(this, scroller);
    	}
        catch (NoSuchFieldException e){ }
        catch (IllegalArgumentException e){ }
        catch (IllegalAccessException e){ }
    } 
}
