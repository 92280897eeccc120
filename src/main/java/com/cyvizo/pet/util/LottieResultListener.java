/*
 * Callback that LibraryLottieView registers on an asset load; it holds the view and the auto-play
 * flag read from XML.
 */
package com.cyvizo.pet.util;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

// Applies a loaded composition to the view and optionally starts playback.
public final class LottieResultListener implements LottieListener<LottieComposition> {
  public final boolean autoPlay;
  public final LibraryLottieView view;

  public LottieResultListener(LibraryLottieView view, boolean autoPlay) {
    this.view = view;
    this.autoPlay = autoPlay;
  }

  /**
   * Runs once the asset load succeeds; the composition is set before playAnimation so playback has
   * content.
   */
  @Override public final void onResult(LottieComposition composition) {
    view.setComposition(composition);
    if (autoPlay) {
      view.playAnimation();
    }
  }
}
