/*
 * Turns the animation listener into one where only onAnimationEnd must be written, while the start
 * and repeat callbacks do nothing.
 */
package de.elvivio.animation;

import android.view.animation.Animation;

public abstract class AnimationFinishListener implements Animation.AnimationListener {


    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
