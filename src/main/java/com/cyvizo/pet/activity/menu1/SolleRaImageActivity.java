/*
 * Shows the skin part images that are both flagged in the intent's "isfile" array and present as
 * <part>.png in the app's external "skin" folder, one per ViewPager page, with a position/total
 * counter. The pager adapter, page listener, close listener and back-press runnable each receive
 * this activity and work with its public fields. Delete clears the flag of the part on the current
 * page and returns the whole array.
 */
package com.cyvizo.pet.activity.menu1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvizo.pet.R;

import app.sollera.PinchCloseListener;
import app.sollera.PinchFinishRunnable;
import app.sollera.PinchPageListener;
import app.sollera.PinchPagerAdapter;
import app.util.SimpleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the captured skin parts one page each, zoomable. Close returns RESULT_CANCELED; delete
 * returns RESULT_OK with the shown part's "isfile" entry cleared, so the skin check retakes it.
 */
public class SolleRaImageActivity extends SimpleActivity {
    /**
     * The "isfile" entries in order: ear, belly, foot, etc.
     */
    public static final String[] PARTS = {"ear", "belly", "foot", "etc"};

    public View closeButton;
    public TextView countText;
    public ViewPager viewPager;
    public int nowPosition;
    public int imageCount;
    public final List<File> imageList = new ArrayList<>();
    /**
     * For each page, its index in isfile.
     */
    public final List<Integer> pageParts = new ArrayList<>();
    public boolean[] isfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sollera_image);

        isfile = getIntent().getBooleanArrayExtra("isfile");
        if (isfile == null) {
            // A missing extra counts as no part flagged, so no page is built and imageCount is 0.
            isfile = new boolean[PARTS.length];
        }
        File dir = getExternalFilesDir("skin");
        for (int i = 0; i < PARTS.length; i++) {
            File file = new File(dir, PARTS[i] + ".png");
            // A part needs both its flag and its file: flags {true,false,true,true} with no
            // foot.png give pages ear and etc, with pageParts [0,3].
            if (isfile[i] && file.isFile()) {
                imageList.add(file);
                pageParts.add(i);
            }
        }
        imageCount = imageList.size();
        // Clamps the requested start page into range: position 5 with 2 images gives 1; with 0
        // images min gives -1 and max lifts it to 0.
        nowPosition = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), imageCount - 1));

        closeButton = findViewById(R.id.sollera_close);
        countText = findViewById(R.id.sollera_count);
        viewPager = findViewById(R.id.sollera_pager);
        viewPager.setAdapter(new PinchPagerAdapter(this));
        viewPager.addOnPageChangeListener(new PinchPageListener(this));
        viewPager.setCurrentItem(nowPosition);
        countText.setText((nowPosition + 1) + "/" + imageCount);
        closeButton.setOnClickListener(new PinchCloseListener(this));
        findViewById(R.id.sollera_delete).setOnClickListener(view -> {
            // With no pages there is no part to clear.
            if (imageCount == 0) {
                return;
            }
            // Disabled so a second tap before finish takes effect cannot act again.
            view.setEnabled(false);
            // Maps the page to its part: with pageParts [0,3], page 1 clears isfile[3].
            isfile[pageParts.get(nowPosition)] = false;
            setResult(RESULT_OK, new Intent().putExtra("isfile", isfile));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity closes only through the posted runnable.
        handler.post(new PinchFinishRunnable(this));
    }
}
