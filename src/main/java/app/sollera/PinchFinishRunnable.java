/*
 * Ends the image activity with RESULT_CANCELED and an empty Intent, like the close button minus
 * disabling it, packaged as a Runnable for posting.
 */
package app.sollera;

import android.app.Activity;
import android.content.Intent;

import com.cyvizo.pet.activity.menu1.SolleRaImageActivity;

public final class PinchFinishRunnable
        implements Runnable {

    public final SolleRaImageActivity activity;


    public PinchFinishRunnable(SolleRaImageActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
