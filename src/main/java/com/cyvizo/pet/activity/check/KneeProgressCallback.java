/*
 * Chains model downloads one at a time. Each finished download removes the head of the paired URL
 * and file-name queues and starts the next with the same activity callback. While downloads
 * remain, it advances the progress bar and percentage text. When none remain it starts the session
 * and hides the loading view, with both steps posted to the activity's handler.
 */
package com.cyvizo.pet.activity.check;

import android.view.View;

import callback.DownloadCallback;
import app.network.FileDownloadTask;

public final class KneeProgressCallback implements DownloadCallback {
  public final KneeActivity activity;
  public KneeProgressCallback(KneeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(boolean isOverlay) {
    // Both lists lose their first entry together, so index 0 of each must always describe the same
    // download.
    activity.modelUrls.remove(0);
    activity.modelFileNames.remove(0);
    if(activity.modelUrls.isEmpty()) {
      activity.handler.post(()->{
        activity.initSession();
        activity.loadingParentView.setVisibility(View.GONE);
      });
    } else {
      // The step is 100 divided by the downloads still pending. For example, 3 left gives 33, and
      // the loop then adds 32 to downloadPercent.
      int step = (100/activity.modelUrls.size());
      activity.handler.post(()-> {
        for(int i = 1; i < step; i++) {
          // The bar receives the value before it is incremented, multiplied by 100, while the text
          // shows the incremented value.
          activity.loading_progressbar.setProgress(activity.downloadPercent*100,true);
          activity.downloadPercent=(activity.downloadPercent+1);
          // The displayed percentage is capped at 100 even if downloadPercent goes past it.
          if(activity.downloadPercent >= 100) {
            activity.percentTxtView.setText(String.valueOf(100));
          }else {
            activity.percentTxtView.setText(String.valueOf(activity.downloadPercent));
          }
        }
      });
      // The same downloadCallback is reused, so each completion comes back through onResult to pop
      // the next entry.
      activity.backgroundExecutor.submit(new FileDownloadTask(activity, activity.modelUrls.get(0), activity.modelFileNames.get(0),activity.downloadCallback));
    }
  }
}
