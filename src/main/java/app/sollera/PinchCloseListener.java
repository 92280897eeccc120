/*
 * Click handler that closes the image activity with RESULT_CANCELED and an empty Intent.
 */
package app.sollera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cyvizo.pet.activity.menu1.SolleRaImageActivity;

public final class PinchCloseListener
        implements OnClickListener {

    public final SolleRaImageActivity activity;


    public PinchCloseListener(SolleRaImageActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        // Disabled first so a repeated tap cannot run this again while the activity is finishing.
        activity.closeButton.setEnabled(false);
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
