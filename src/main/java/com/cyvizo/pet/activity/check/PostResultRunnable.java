/*
 * Schedules the rotation animations of circleIn, circleOut and alphaView on the activity's
 * inference2Handler.
 */
package com.cyvizo.pet.activity.check;

/**
 * ToothCameraActivity의 inference2Handler가 있으면 그 Handler에서
 * circleIn, circleOut, alphaView의 회전 애니메이션을 시작하는 Runnable이다.
 */
public final class PostResultRunnable implements Runnable {

    public final ToothCameraActivity activity;

    public PostResultRunnable(ToothCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The lock makes the null check and the post see the same handler. When the handler is
        // null, no animation is started.
        synchronized (activity) {
            if (activity.inference2Handler != null) activity.inference2Handler.post(() -> {
                activity.startRotationAnimations(activity.circleIn, activity.circleOut, activity.alphaView);
            });
        }
    }

}
