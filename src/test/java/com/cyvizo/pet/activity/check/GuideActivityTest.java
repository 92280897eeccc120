/*
 * Checks GuideActivity's two-tab guide for each loadType, and GuideWebActivity, under Robolectric.
 * Screens are built with loadType, petType and isTab2 extras. The main looper is idled after each
 * build or tab click so the pager's fragments are attached before the tests look them up by tag.
 * Two tests rebuild the activity, once through a configuration change and once through recreate,
 * to check that the title, pages and pet type come back.
 */
package com.cyvizo.pet.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.cyvizo.pet.R;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.guide.EyeGuidePageOne;
import app.guide.EyeGuidePageTwo;
import app.guide.JointGuidePageOne;
import app.guide.JointGuidePageTwo;
import app.guide.SkinGuideFragment;
import app.guide.SkinGuidePageOne;
import app.guide.ToothOneFragment;
import app.guide.ToothTwoFragment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void installPicasso() {
        // Robolectric installs no manifest provider by itself; Android would start Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private GuideActivity start(String loadType, boolean tab2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("loadType", loadType).putExtra("petType", "DOG").putExtra("isTab2", tab2);
        // setup() takes the screen through create, start and resume. The idle afterwards lets the
        // pager attach its first page.
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment page(GuideActivity activity, int position) {
        // FragmentStateAdapter tags each page "f" plus its item id, which equals the position by
        // default. The tests ask for page 1 only after that page has been shown.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void eachLoadTypeShowsItsTitleAndTwoPages() {
        // Each row holds the loadType, the expected title string, and the first and second page
        // classes.
        Object[][] cases = {
                {"EYE", R.string.guide_eye_1, EyeGuidePageOne.class, EyeGuidePageTwo.class},
                {"SKIN", R.string.guide_skin_1, SkinGuidePageOne.class, SkinGuideFragment.class},
                {"JOINT", R.string.guide_joint_1, JointGuidePageOne.class, JointGuidePageTwo.class},
                {"TOOTH", R.string.guide_tooth_1, ToothOneFragment.class, ToothTwoFragment.class},
        };
        for (Object[] c : cases) {
            GuideActivity activity = start((String) c[0], false);
            assertEquals(activity.getString((Integer) c[1]), activity.titleView.getText().toString());
            assertEquals(2, activity.viewPager.getAdapter().getItemCount());
            assertEquals(c[2], page(activity, 0).getClass());
            // Every first page must fill t1_1 with text that is not empty.
            TextView first = page(activity, 0).requireView().findViewById(R.id.t1_1);
            assertTrue(first.getText().length() > 0);

            // Showing tab 2 creates page 1, so its class can be checked.
            activity.tab2Text.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], page(activity, 1).getClass());
        }
    }

    @Test
    public void tabClicksMoveThePagerAndTheUnderline() {
        GuideActivity activity = start("SKIN", false);
        assertEquals(0, activity.viewPager.getCurrentItem());

        activity.tab2Text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Only the selected tab's underline is visible.
        assertEquals(View.GONE, activity.underline1.getVisibility());
        assertEquals(View.VISIBLE, activity.underline2.getVisibility());

        activity.tab1Text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.underline1.getVisibility());
        assertEquals(View.GONE, activity.underline2.getVisibility());
    }

    @Test
    public void isTab2OpensOnTheSecondPageAndCloseFinishes() {
        GuideActivity activity = start("JOINT", true);
        // isTab2 opens the pager directly on page 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.underline2.getVisibility());

        activity.findViewById(R.id.top_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("loadType", "EYE").putExtra("petType", "CAT").putExtra("isTab2", true);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The current configuration is copied with only its orientation changed. controller.get()
        // afterwards returns whichever activity instance the change leaves in place.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();

        GuideActivity activity = controller.get();
        assertEquals(activity.getString(R.string.guide_eye_1), activity.titleView.getText().toString());
        // Page 1 was current before the change, and it must still be an EyeGuidePageTwo, with both
        // tabs visible.
        assertEquals(EyeGuidePageTwo.class, page(activity, 1).getClass());
        assertEquals(View.VISIBLE, activity.tab1Text.getVisibility());
        assertEquals(View.VISIBLE, activity.tab2Text.getVisibility());
    }

    @Test
    public void aRecreatedGuideBringsBackItsPagesForTheSamePet() {
        Object[][] cases = {
                {"EYE", EyeGuidePageOne.class, EyeGuidePageTwo.class},
                {"SKIN", SkinGuidePageOne.class, SkinGuideFragment.class},
                {"JOINT", JointGuidePageOne.class, JointGuidePageTwo.class},
                {"TOOTH", ToothOneFragment.class, ToothTwoFragment.class},
        };
        for (Object[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                    .putExtra("loadType", (String) c[0]).putExtra("petType", "CAT");
            ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
            // Page 1 is shown before recreating, so both pages exist to be restored.
            controller.get().tab2Text.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // As after the process was ended in the background, or a change such as the language.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            GuideActivity activity = controller.get();
            assertEquals(c[1], page(activity, 0).getClass());
            assertEquals(c[2], page(activity, 1).getClass());
            // Finding t2_1 shows that the restored second page inflated its layout again.
            assertNotNull(page(activity, 1).requireView().findViewById(R.id.t2_1));
            // Only the eye and tooth pages expose the pet type, as animal and petType. Both pages
            // must still hold CAT after the screen is recreated.
            if (c[0].equals("EYE")) {
                assertEquals("CAT", ((EyeGuidePageOne) page(activity, 0)).animal);
                assertEquals("CAT", ((EyeGuidePageTwo) page(activity, 1)).animal);
            } else if (c[0].equals("TOOTH")) {
                assertEquals("CAT", ((ToothOneFragment) page(activity, 0)).petType);
                assertEquals("CAT", ((ToothTwoFragment) page(activity, 1)).petType);
            }
        }
    }

    @Test
    public void webGuideLoadsItsUrlAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideWebActivity.class)
                .putExtra("guideUrl", "http://127.0.0.1:1/guide.html");
        GuideWebActivity activity = Robolectric.buildActivity(GuideWebActivity.class, intent).setup().get();
        // The shadow records the last URL passed to the web view, which must be the guideUrl extra
        // unchanged.
        assertEquals("http://127.0.0.1:1/guide.html", shadowOf(activity.webView).getLastLoadedUrl());

        // The close button alone must finish the screen.
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
