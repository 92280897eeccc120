package com.cyvizo.pet.activity.menu1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvizo.pet.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SolleRaImageActivityTest {

    @Before
    public void captureEarAndFoot() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("skin");
        Files.write(new File(dir, "ear.png").toPath(), new byte[]{1});
        Files.write(new File(dir, "foot.png").toPath(), new byte[]{2});
    }

    private SolleRaImageActivity start() {
        // What SkinCameraActivity sends when ear and foot are captured and selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolleRaImageActivity.class)
                .putExtra("imageCount", 2).putExtra("position", 0).putExtra("orientation", "ear")
                .putExtra("isfile", new boolean[]{true, false, true, false});
        SolleRaImageActivity activity = Robolectric.buildActivity(SolleRaImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pagesThroughTheCapturedPartsAndClosesCancelled() {
        SolleRaImageActivity activity = start();
        assertEquals("1/2", activity.countText.getText().toString());
        assertEquals(2, activity.viewPager.getAdapter().getCount());

        activity.viewPager.setCurrentItem(1);
        assertEquals("2/2", activity.countText.getText().toString());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteClearsTheShownPartOnly() {
        SolleRaImageActivity activity = start();
        activity.findViewById(R.id.sollera_delete).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new boolean[]{false, false, true, false},
                shadowOf(activity).getResultIntent().getBooleanArrayExtra("isfile"));
    }
}
