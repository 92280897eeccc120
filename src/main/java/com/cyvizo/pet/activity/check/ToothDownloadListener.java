package com.cyvizo.pet.activity.check;

import android.os.Handler;
import android.view.View;

import callback.DownloadCallback;
import app.network.FileDownloadTask;

/**
 * Advances a queue of pending downloads: modelUrls and modelFileNames are parallel lists whose
 * head entries are passed together to FileDownloadTask, so both must stay the same length.
 */
public final class ToothDownloadListener implements DownloadCallback {
	public final ToothCameraActivity activity;

	public ToothDownloadListener(ToothCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(final boolean success) {
		// A failed download ends the chain here: neither list is shortened and no next download is
		// started, so the failed entry stays at the head.
		if (!success) {
			return;
		}

		// Both heads are removed together to keep the two lists aligned; an empty list here would
		// throw.
		activity.modelUrls.remove(0);
		activity.modelFileNames.remove(0);

		// Once the queue drains, the loading view gives way to the tooth selection UI and model
		// loading starts.
		if (activity.modelUrls.size() == 0) {
			activity.handler.post(() -> {
				activity.loadingParentView.setVisibility(View.GONE);
				activity.bubbleEdit.setVisibility(View.VISIBLE);
				activity.popToothSelectView.setVisibility(View.VISIBLE);

				// Hide bubble 3 s later
				activity.handler.postDelayed(() -> {
					if (activity.bubbleEdit != null)
						activity.bubbleEdit.setVisibility(View.INVISIBLE);
				}, 3000L);
			});

			// This runs at once on the calling thread. Only the view changes above wait for the UI
			// handler.
			activity.setupListeners();
			Runnable loadModels = () -> {
				// modelsLoadStarted guards against loading the models twice if this runnable is
				// posted more than once.
				if (!activity.modelsLoadStarted) {
					activity.modelsLoadStarted = true;
					activity.loadDetectionModels();
				}
			};
			// Post only while the background handler is still available
			synchronized (activity) {
				// The null check and the post happen under the activity lock, so the handler is
				// read and used as one step.
				Handler backgroundHandler = activity.analysisHandler;
				if (backgroundHandler != null) {
					backgroundHandler.post(loadModels);
				}
			}
		} else {
			// Progress share per remaining file, e.g. 4 files left gives 100 / 4 = 25; the size is
			// never zero in this branch.
			int perPlan = 100 / activity.modelUrls.size();

			activity.handler.post(() -> {
				// The loop runs perPlan - 1 times, raising downloadPercent by one each pass. For
				// example, 25 gives 24 steps. The label is capped at 100, and downloadPercent
				// itself is not.
				for(int i=1;i<perPlan; i++ ) {
					activity.loadingProgress.setProgress(activity.downloadPercent * 100, true);

					if(++activity.downloadPercent >= 100) {
						activity.loadingPercent.setText(String.valueOf(100));
					} else {
						activity.loadingPercent.setText(String.valueOf(activity.downloadPercent));
					}
				}
			});

			// The next download reports to activity.downloadCallback, which keeps the chain going
			// until both lists are empty.
			FileDownloadTask appDownloadThread = new FileDownloadTask(activity, activity.modelUrls.get(0), activity.modelFileNames.get(0), activity.downloadCallback);
			activity.serviceExecutor.submit(appDownloadThread);
		}
	}
}
