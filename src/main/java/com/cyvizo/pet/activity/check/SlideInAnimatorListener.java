/*
 * Shows indicat_txt while the indicator animation runs and hides it when the animation ends. At
 * the end, unless isStart is set, the Lottie indicator is hidden and indicateView3 slides in with
 * push_up_in.
 */
package com.cyvizo.pet.activity.check;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyvizo.pet.R;

public final class SlideInAnimatorListener implements Animator.AnimatorListener {

    public final KneeActivity activity;

    public SlideInAnimatorListener(final KneeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.indicat_txt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        if(!activity.isStart) {

            activity.indicateLottie.setVisibility(View.GONE);

            Animation slideInRight = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
            activity.indicateView3.startAnimation(slideInRight);

            activity.indicateView3.setVisibility(View.VISIBLE);
        }

        // Android calls onAnimationEnd after a cancel as well, so the text is hidden in that case
        // too.
        activity.indicat_txt.setVisibility(View.GONE);

    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
