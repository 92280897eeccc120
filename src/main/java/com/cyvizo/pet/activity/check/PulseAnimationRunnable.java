/*
 * Pulses the activity's front frame view: alpha fades from 0.4 up to 1 over 200 ms, then back to
 * 0.4 over 150 ms. Each 350 ms pulse is shorter than the one-second tick that posts it, and it
 * leaves the view at 0.4.
 */
package com.cyvizo.pet.activity.check;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public final class PulseAnimationRunnable implements Runnable {

    public final KneeCountdownTimer host;

    public PulseAnimationRunnable(final KneeCountdownTimer host) {
        this.host = host;
    }

    @Override
    public void run() {

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(host.activity.frontFrameView, "alpha", 0.4f, 1f);
        fadeIn.setDuration(200);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(host.activity.frontFrameView, "alpha", 1f, 0.4f);
        fadeOut.setDuration(150);

        AnimatorSet pulse = new AnimatorSet();
        pulse.playSequentially(fadeIn, fadeOut);

        pulse.start();

    }

}
