/*
 * Task that scrolls the pull-to-refresh view to match the current drag distance held by its
 * gesture manager.
 */
package com.cyvizo.pet.vet.pulltorefresh;

import gesture.DragState;
import gesture.GestureManager;
import gesture.GestureTask;

public final class PullToRefreshScrollTask extends GestureTask {
  public final FPullToRefreshView view;

  public PullToRefreshScrollTask(FPullToRefreshView view) {
    this.view = view;
  }

  @Override public final void run() {
    final GestureManager gestureManager = view.getGestureManager();
    // Lazily create the drag state before reading it
    if (gestureManager.dragState == null) {
      gestureManager.dragState = new DragState();
    }
    DragState dragState = gestureManager.dragState;
    // Offset is current minus start, e.g. start 100 and current 160 give 60; any fraction is cut
    // off by the int cast.
    int offset = (int) (dragState.current - dragState.start);
    view.scrollToOffset(offset, true);
  }
}
