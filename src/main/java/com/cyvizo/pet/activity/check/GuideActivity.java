/*
 * Shows a two-tab guide whose pages and title depend on the "loadType" extra. It first decides
 * whether to use Korean content from the device locale, falling back to the current keyboard
 * subtype. It then reads the extras into fields that GuidePagerAdapter reads when it builds pages,
 * so these fields must be set before the adapter is attached. The tab click listeners share this
 * activity's tab views and the pager, and the close button and back key both finish with the same
 * slide transition.
 */
package com.cyvizo.pet.activity.check;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvizo.pet.R;

import app.base.BaseActivity;

import java.util.Locale;

public class GuideActivity extends BaseActivity {

  public boolean korean;
  public String petType;
  public String loadType;
  public ViewPager2 viewPager;
  public TextView tab1Text;
  public TextView tab2Text;
  public View underline1;
  public View underline2;
  public TextView titleView;

  public boolean startOnTab2;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_diag_guide);
    // Only the first locale in the configuration's list is checked.
    Locale deviceLocale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
    String language = deviceLocale.getLanguage();
    if (language.equals("ko")) {
      korean = true;
    } else {
      // If the device language is not Korean, try to get the language of the system keyboard
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      InputMethodSubtype currentSubtype;
      // The subtype is assigned inside the condition so that a missing input method manager or
      // subtype falls through to false.
      if (imm != null && (currentSubtype = imm.getCurrentInputMethodSubtype()) != null) {
          // getLanguageTag exists only from API 28; older versions use getLocale, whose "ko_KR"
          // form becomes the tag "ko-KR".
          String inputLanguage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? currentSubtype.getLanguageTag() : currentSubtype.getLocale();
          // Both forms are normalised to hyphens before parsing. For example "ko_KR" becomes
          // "ko-KR", which gives the language "ko".
          Locale inputLocale = Locale.forLanguageTag(inputLanguage.replace('_', '-'));
          korean = inputLocale.getLanguage().equals("ko");
      } else {
          // If the keyboard language cannot be determined, default to false
        korean = false;
      }
    }

    // loadType is dereferenced below and in GuidePagerAdapter, so callers must supply it; petType
    // is passed through to the guide pages.
    petType = getIntent().getStringExtra("petType");
    loadType = getIntent().getStringExtra("loadType");

    viewPager = findViewById(R.id.view_pager);
    tab1Text = findViewById(R.id.tab1_txt);
    tab2Text = findViewById(R.id.tab2_txt);
    underline1 = findViewById(R.id.select_under1);
    underline2 = findViewById(R.id.select_under2);
    startOnTab2 = getIntent().getBooleanExtra("isTab2", false);


    // The adapter reads korean, petType and loadType from this activity, which is why they are
    // assigned above this line.
    viewPager.setAdapter(new GuidePagerAdapter(this, this));
    viewPager.registerOnPageChangeCallback(new GuidePageChangeListener(this));
    tab1Text.setOnClickListener(new GuideTab1ClickListener(this, viewPager));
    tab2Text.setOnClickListener(new GuideTab2ClickListener(this, viewPager));
    // The "isTab2" extra chooses the first page, and it defaults to the first tab when absent.
    if (startOnTab2) {
      viewPager.setCurrentItem(1);
    } else {
      viewPager.setCurrentItem(0);
    }

    RelativeLayout closeButton = findViewById(R.id.top_close);
    closeButton.setOnClickListener(view -> {
      finish();
      // Devices whose model name contains "A23" finish without the custom slide animation.
      if(!Build.MODEL.contains("A23")) {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
      }
    });

    titleView = findViewById(R.id.guide_title);

    // A loadType matching none of these four values leaves the title as defined in the layout.
    if (loadType.equals("EYE")) {
      titleView.setText(getString(R.string.guide_eye_1));
    } else if (loadType.equals("SKIN")) {
      titleView.setText(getString(R.string.guide_skin_1));
    } else if (loadType.equals("JOINT")) {
      titleView.setText(getString(R.string.guide_joint_1));
    } else if (loadType.equals("TOOTH")) {
      titleView.setText(getString(R.string.guide_tooth_1));
    }

  }

  /**
   * This does not call super and instead finishes directly, so back uses the same exit animation
   * rules as the close button.
   */
  @Override
  public final void onBackPressed() {
    finish();
    if(!Build.MODEL.contains("A23")) {
      overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
  }


}
