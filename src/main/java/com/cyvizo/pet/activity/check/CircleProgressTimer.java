package com.cyvizo.pet.activity.check;

import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import detector.Detection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * 36초 동안 500ms마다 원형 프로그레스를 줄여 나가는 CountDownTimer이다.
 * 종료 시 촬영 상태를 초기화하고, 선택 카드가 아직 보이지 않으면
 * 안내 화면과 재촬영 버튼을 표시한 뒤 촬영 버튼을 다시 활성화한다.
 */
public final class CircleProgressTimer extends CountDownTimer {

    public final ToothCameraActivity activity;

    public CircleProgressTimer(ToothCameraActivity activity) {
        // 36000 ms with 500 ms ticks gives about 72 ticks, which matches the cap of 72 below.
        super(36000, 500);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 틱마다 원형 프로그레스를 5도씩 줄인다
        if (activity.scanTicks < 72) {
            activity.scanTicks++;
            activity.lensProgressBar.setPercentage(360 - (activity.scanTicks * 5.0f));
        }
        if (activity.kamtype == 3) {
            new Handler(Looper.getMainLooper()).post(this::processFrame);
        }
    }

    /**
     * As EyeScanTimer does: the preview's centred square, scaled to 320x320, goes to classifyFrame
     * on the analysis thread, one frame at a time.
     */
    public final void processFrame() {
        Bitmap preview = activity.previewView.getBitmap();
        if (!activity.canProcessFrame || preview == null) {
            return;
        }
        int side = Math.min(preview.getWidth(), preview.getHeight());
        Bitmap square = Bitmap.createBitmap(preview, (preview.getWidth() - side) / 2, (preview.getHeight() - side) / 2, side, side);
        ByteBuffer buffer = activity.bitmapToByteBuffer(Bitmap.createScaledBitmap(square, 320, 320, true));
        activity.canProcessFrame = false;
        synchronized (activity) {
            if (activity.analysisHandler != null) {
                activity.analysisHandler.post(() -> classifyFrame(buffer, square));
            }
        }
    }

    /**
     * The tooth gates in order: the animal class, the current tooth's detection (its DETECT_T*
     * threshold and minFaceArea), then the blur model. A failed gate shows its hint; an accepted
     * frame becomes the current tooth's image and ends the scan.
     */
    public final void classifyFrame(ByteBuffer buffer, Bitmap bitmap) {
        int tooth = activity.currentTooth();
        boolean dog = activity.petType.equals("DOG");
        List<Float> classes = activity.classificationModel.classify(4, buffer);
        int animal = classes.indexOf(Collections.max(classes));
        if (dog ? animal != 0 || classes.get(0) < activity.dogThreshold : animal != 1 || classes.get(1) < activity.catThreshold) {
            activity.runOnUiThread(dog ? new ToothHintTask(activity, animal) : new ToothHintAltTask(activity, animal));
            activity.canProcessFrame = true;
            return;
        }
        double confidence = tooth == 0 ? activity.centerConfidence : tooth == 1 ? activity.rightConfidence : activity.leftConfidence;
        Detection found = null;
        for (Detection detection : activity.detectionModel.detect(buffer)) {
            if (detection.label.equals(String.valueOf(tooth)) && detection.confidence >= confidence) {
                found = detection;
                break;
            }
        }
        if (found == null) {
            activity.runOnUiThread(activity::showAutoToothHint);
            activity.canProcessFrame = true;
            return;
        }
        // The blur model's classes end with OK: the fifth for dogs, the fourth for cats, as
        // PetHintTask reads them. A box under minFaceArea shows the "far" hint.
        int far = dog ? 3 : 4;
        if (found.location.width() * found.location.height() < activity.minFaceArea) {
            activity.runOnUiThread(new PetHintTask(activity, far));
            activity.canProcessFrame = true;
            return;
        }
        List<Float> blur = activity.blurModel.classify(5, buffer);
        int blurClass = blur.indexOf(Collections.max(blur));
        int ok = dog ? 4 : 3;
        if (blurClass != ok || blur.get(ok) < activity.blurThreshold) {
            activity.runOnUiThread(new PetHintTask(activity, blurClass));
            activity.canProcessFrame = true;
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "tooth_" + (tooth + 1) + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            activity.canProcessFrame = true;
            return;
        }
        activity.runOnUiThread(() -> {
            activity.toothDone[tooth] = true;
            activity.stopScan();
            activity.updateShootingState();
        });
    }

    @Override
    public void onFinish() {
        // The count resets before the UI work, so the next run starts again from 360.
        activity.scanTicks = 0;
        activity.isCaptureRunning = false;
        activity.runOnUiThread(() -> {
            activity.showAllControls();
            // If pickCardView is already visible, showAllControls is the only step that runs.
            if (activity.pickCardView.getVisibility() != View.VISIBLE) {
                activity.lensProgressBar.setPercentage(0);
                activity.pauseCardView.setVisibility(View.GONE);
                activity.pickCardView.setVisibility(View.VISIBLE);
                if (activity.pickCompleteView.getVisibility() != View.VISIBLE) {
                    activity.autoGuideView.setVisibility(View.VISIBLE);
                } else {
                    activity.autoGuideView.setVisibility(View.GONE);
                }
                if (!activity.isPaused) {
                    activity.cameraSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                }
                activity.checkAgainButton.setVisibility(View.VISIBLE);

                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.postDelayed(() -> {
                    activity.slideAndFadeIn(activity.pppView, activity.alphaView, activity.circleIn, activity.circleOut);
                    activity.alphaView.setVisibility(View.INVISIBLE);
                    activity.showAutoToothHint();
                }, 300); // 딜레이 설정 (300ms)

                // The capture button turns back on 1000 ms later, after the 300 ms slide-in has
                // started.
                activity.delayHandler.postDelayed(() -> activity.runOnUiThread(() -> activity.captureButton.setEnabled(true)), 1000);
            }
        });
    }
}
