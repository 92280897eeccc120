/*
 * Extends a Lottie animation view to read its own XML attributes: an asset file name, an images
 * folder, and auto-play and loop flags. The asset loads asynchronously via
 * LottieCompositionFactory. A LottieResultListener sets the composition and may start playback
 * when it arrives, while the folder and repeat count apply at once.
 */
package com.cyvizo.pet.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.cyvizo.pet.R;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

public class LibraryLottieView extends LottieAnimationView {

  public LibraryLottieView(Context context) {
    super(context);
    init(null);
  }

  public LibraryLottieView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public LibraryLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  /**
   * Every constructor calls this after super; a view built in code passes null, so no asset loads
   * and looping stays off.
   */
  private void init(@Nullable AttributeSet attrs) {
    String fileName = null;
    String imagesFolder = null;
    boolean autoPlay = false;
    boolean loop = false;

    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LibraryLottieView);
      fileName = ta.getString(R.styleable.LibraryLottieView_lottie_assetFileName);
      imagesFolder = ta.getString(R.styleable.LibraryLottieView_lottie_imageAssetsFolder);
      autoPlay = ta.getBoolean(R.styleable.LibraryLottieView_lottie_autoPlay, false);
      loop = ta.getBoolean(R.styleable.LibraryLottieView_lottie_loop, false);
      ta.recycle();
    }

    if (fileName != null) {
      LottieResultListener listener = new LottieResultListener(this, autoPlay);
      LottieCompositionFactory.fromAsset(getContext(), fileName).addListener(listener);
    }

    if (imagesFolder != null) {
      setImageAssetsFolder(imagesFolder);
    }

    // Loop repeats forever; otherwise a count of 0 plays the animation once.
    setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
  }
}
