/*
 * Gesture listener that only stores the pull-to-refresh view; it overrides no callbacks itself.
 */
package com.cyvizo.pet.vet.pulltorefresh;

import gesture.GestureListener;

public final class PullToRefreshListener implements GestureListener {
  public final FPullToRefreshView view;

  public PullToRefreshListener(FPullToRefreshView view) {
    this.view = view;
  }
}
