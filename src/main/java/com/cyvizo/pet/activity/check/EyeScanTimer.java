/*
 * Runs a 36-second eye scan in which each tick shrinks the lens ring and, when kamtype is 3, posts
 * processFrame to the main looper. processFrame crops and scales the preview, clears
 * canProcessFrame and posts classifyFrame to inferenceHandler. classifyFrame checks the animal
 * class, then the eye box, then the depth class, and sets detected, isNearEnough, isDepthEnough
 * and captureReady on the activity while posting guide messages to the UI thread. An accepted
 * frame sets frameAccepted and goes to saveCapture on captureHandler. onFinish resets the scan
 * flags and brings back the pick card.
 */
package com.cyvizo.pet.activity.check;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaActionSound;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyvizo.pet.R;

import detector.Detection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public final class EyeScanTimer extends CountDownTimer {
    public final EyeCameraActivity activity;

    public EyeScanTimer(EyeCameraActivity eyeCameraActivity) {
        // Runs for 36 s and ticks every 500 ms, which gives 72 ticks. That is why onTick caps
        // scanTicks at 72.
        super(36000L, 500L);
        this.activity = eyeCameraActivity;
    }

    public final void onFinish() {
        // Clearing scanTicks lets the next run count the ring down from full again. These three
        // flags are reset before any UI work is posted.
        this.activity.scanTicks = 0;
        this.activity.timerRunning = false;
        this.activity.scanActive = false;
        this.activity.runOnUiThread(()->{
            this.activity.resetScan();
            // The UI block runs only while the pick card is hidden, so a finish that finds it
            // already showing does not replay the sound, the animations or the delayed button
            // enable.
            if (this.activity.pickCardView.getVisibility() != View.VISIBLE) {
                this.activity.lensProgress.setPercentage(0.0f);
                this.activity.pauseCardView.setVisibility(View.GONE);
                this.activity.pickCardView.setVisibility(View.VISIBLE);
                if (this.activity.pickCompleteView.getVisibility() != View.VISIBLE) {
                    this.activity.guideText.setVisibility(View.VISIBLE);
                } else {
                    this.activity.guideText.setVisibility(View.GONE);
                }
                // The stop sound plays only while the activity is not paused.
                if (!this.activity.paused)
                    this.activity.cameraSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                this.activity.checkAgainButton.setVisibility(View.VISIBLE);
                // The slide-in starts 300 ms after the pick card appears, and alphaView is hidden
                // right after the slide-in call.
                Handler handlerShow = new Handler(Looper.getMainLooper());
                handlerShow.postDelayed(()->{
                    this.activity.slideAndFadeIn(this.activity.pppView, this.activity.alphaView, this.activity.circleIn, this.activity.circleOut);
                    this.activity.alphaView.setVisibility(View.INVISIBLE);
                    this.activity.showGuideText();
                }, 300);
                // The capture button comes back after 1000 ms. The delay runs on inferenceHandler,
                // and the enable is forwarded with runOnUiThread, so the view is touched on the UI
                // thread whichever looper that handler uses.
                this.activity.inferenceHandler.postDelayed(()-> this.activity.runOnUiThread(()-> this.activity.captureButton.setEnabled(true)), 1000);
            }
        });
    }

    public final void onTick(long j) {
        // With 5 per tick the ring goes from 360 to 0: tick 1 gives 355, tick 10 gives 310 and
        // tick 72 gives 0. Any later tick leaves it at 0.
        if (this.activity.scanTicks < 72) {
            this.activity.scanTicks++;
            this.activity.lensProgress.setPercentage(360 - (this.activity.scanTicks * 5.0f));
        }
        // Frames are examined only for kamtype 3; for any other value the timer just counts the
        // ring down. Posting to the main looper makes processFrame, which reads previewView, run
        // on the main thread.
        if (this.activity.kamtype == 3) {
            new Handler(Looper.getMainLooper()).post(this::processFrame);
        }
    }

    /**
     * Grabs the preview, crops it to a centered square and scales it to 320x320 for the models. It
     * then hands the buffer to the inference handler. The canProcessFrame flag keeps at most one
     * frame in flight, and frameAccepted stops all further frames once a capture has been accepted.
     */
    public final void processFrame() {
        try {
            // canProcessFrame is false while a frame waits on inferenceHandler, and frameAccepted
            // stays true after a capture, so a tick in either state does nothing.
            if (activity.canProcessFrame && !activity.frameAccepted) {
                Bitmap bitmap = activity.previewView.getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // centered square crop of the preview frame
                Bitmap square = Bitmap.createBitmap(bitmap, (width - Math.min(width, height)) / 2, (height - Math.min(width, height)) / 2, Math.min(width, height), Math.min(width, height));
                // For a 1080x1920 preview the crop starts at (0, 420) and is 1080x1080, so both
                // sizes are 1080. classifyFrame multiplies the detector's box by these sizes to
                // get pixel positions inside the crop.
                float squareWidth = square.getWidth();
                float squareHeight = square.getHeight();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(square, 320, 320, true);
                ByteBuffer buffer = this.activity.bitmapToByteBuffer(scaledBitmap);
                buffer.order(ByteOrder.nativeOrder());
                // The square crop goes on to classifyFrame, which crops the eye from it, so only
                // the preview (when it is not the crop itself) and the scaled copy are recycled.
                if (square != bitmap) {
                    // createBitmap can return the source itself when the preview is already
                    // square, and recycling it then would also destroy the crop handed to
                    // classifyFrame.
                    bitmap.recycle();
                }
                scaledBitmap.recycle();
                RectF rectF = new RectF();
                // This is cleared before posting so that later ticks skip work. classifyFrame sets
                // it back to true on each of its exits.
                this.activity.canProcessFrame = false;
                Runnable task = ()-> classifyFrame(buffer, rectF, squareWidth, squareHeight, square);
                // The handler is read and posted to while holding the activity's lock. When
                // inferenceHandler is null, the task is not posted.
                synchronized (this.activity) {
                    Handler handler = this.activity.inferenceHandler;
                    if (handler != null) {
                        handler.post(task);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // createBitmap and createScaledBitmap throw IllegalArgumentException for sizes such as
            // a 0x0 preview. Such a frame goes to onFrameError instead of the models.
            activity.onFrameError();
        }
    }

    /**
     * Runs on inferenceHandler with the 320x320 buffer, an empty rectF to fill, the crop size and
     * the crop bitmap. The animal check comes first, then the eye box, then the eye depth, and
     * each later check runs only if the earlier ones passed. The bitmap is recycled unless the
     * frame is accepted, in which case saveCapture takes it.
     */
    public final void classifyFrame(ByteBuffer buffer, RectF rectF, float squareWidth, float squareHeight, Bitmap bitmap) {
        Detection detection;
        // All four flags are cleared first, so a check that is skipped counts as failed and no
        // result from an earlier frame carries over.
        this.activity.captureReady = false;
        this.activity.detected = false;
        this.activity.isNearEnough = false;
        this.activity.isDepthEnough = false;
        // While paused, or while animations are paused, the frame is discarded without classifying
        // it. Control still reaches the end, which sets canProcessFrame back to true.
        if (activity.paused || activity.animationsPaused) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            List<Float> scores = activity.classificationModel.classify(4, buffer);
            float animalScore = Collections.max(scores);
            int animal = 0;
            // Finds the first index whose score is within 1e-5 of the maximum, so ties go to the
            // lower index. For scores [0.10, 0.85, 0.05], animal is 1 with animalScore 0.85.
            while (true) {
                if (animal >= scores.size()) {
                    animal = -1;
                    break;
                } else if (animalScore - scores.get(animal) < 1.0E-5) {
                    break;
                } else {
                    animal++;
                }
            }
            // The expected class depends on the animal: index 0 with dogThreshold for "DOG", and
            // index 1 with catThreshold for everything else.
            if (activity.assignedAnimalId.equals("DOG")) {
                // A wrong class or a score below dogThreshold posts ModelLabelTask with the
                // winning index and leaves detected false. The other animals take the same path
                // with ModelLabelAltTask.
                if (animal != 0 || !(animalScore >= activity.dogThreshold)) {
                    this.activity.runOnUiThread(new ModelLabelTask(this, animal));
                } else {
                    this.activity.detected = true;
                }
            } else if (animal != 1 || !(animalScore >= activity.catThreshold)) {
                this.activity.runOnUiThread(new ModelLabelAltTask(this, animal));
            } else {
                this.activity.detected = true;
            }
            if (activity.detected) {
                // The detector reads the same 320x320 buffer, and only the first detection in the
                // list is used. An empty list leaves isNearEnough false and shows no box message.
                List<Detection> detections = activity.detectionModel.detect(buffer);
                if (detections.size() > 0) {
                    detection = detections.get(0);
                } else {
                    detection = null;
                }
                if (detection != null) {
                    // The box coordinates are multiplied by the crop size, which maps them to
                    // pixels of the crop: on a 1080 crop, a left of 0.25 becomes 270.
                    rectF.left = detection.location.left * squareWidth;
                    rectF.top = detection.location.top * squareHeight;
                    rectF.right = detection.location.right * squareWidth;
                    rectF.bottom = detection.location.bottom * squareHeight;
                    // Only the box width is compared with minBoxWidth and maxBoxWidth; the height
                    // plays no part in this distance check.
                    float boxWidth = detection.location.width() * squareWidth;
                    if (boxWidth >= activity.minBoxWidth && boxWidth <= activity.maxBoxWidth) {
                        // The right eye is checked while it is not done and is selected, and
                        // otherwise the left eye. The right eye needs label "1" and
                        // rightEyeThreshold; the left needs "0" and leftEyeThreshold. If neither
                        // branch applies, isNearEnough stays false and no message is shown.
                        if (!activity.rightEyeDone && activity.isEyeRightSelected()) {
                            // A wrong label and a low confidence show the same message, and
                            // isSamsung picks the _blue variant.
                            if (!detection.label.equals("1")) {
                                this.activity.runOnUiThread(()-> {
                                    this.activity.guideText.setVisibility(View.VISIBLE);
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_1_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_1));
                                });
                            } else if (!(detection.confidence >= activity.rightEyeThreshold)) {
                                this.activity.runOnUiThread(()-> {
                                    this.activity.guideText.setVisibility(View.VISIBLE);
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_1_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_1));
                                });
                            } else {
                                this.activity.isNearEnough = true;
                            }
                        } else if (!activity.leftEyeDone && activity.isEyeLeftSelected()) {
                            if (!detection.label.equals("0")) {
                                this.activity.runOnUiThread(()-> {
                                    this.activity.guideText.setVisibility(View.VISIBLE);
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_2_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_2));
                                });
                            } else if (!(detection.confidence >= activity.leftEyeThreshold)) {
                                this.activity.runOnUiThread(()-> {
                                    this.activity.guideText.setVisibility(View.VISIBLE);
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_2_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera4_2));
                                });
                            } else {
                                this.activity.isNearEnough = true;
                            }
                        }
                    } else {
                        // Out of range, a box narrower than minBoxWidth gets one message and a box
                        // wider than maxBoxWidth gets the other.
                        this.activity.runOnUiThread(()-> {
                            this.activity.guideText.setVisibility(View.VISIBLE);
                            if (boxWidth < activity.minBoxWidth) {
                                this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_4_tooth));
                            } else {
                                this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_4_tooth_1));
                            }
                        });
                    }
                }
                // The eye crop and the depth model run only after both the animal check and the
                // box check have passed.
                if (this.activity.detected && this.activity.isNearEnough) {
                    // A frame whose bitmap was recycled meanwhile can't be cropped; it is dropped,
                    // and the next tick may try again.
                    if (bitmap.isRecycled()) {
                        this.activity.canProcessFrame = true;
                        return;
                    }
                    // square crop around the detected box, padded by 15% of its size
                    float padX = rectF.width() * 0.15f;
                    float padY = rectF.height() * 0.15f;
                    float left = Math.max(0.0f, rectF.left - (padX / 2.0f));
                    float top = Math.max(0.0f, rectF.top - (padY / 2.0f));
                    float right = Math.min(bitmap.getWidth(), rectF.right + (padX / 2.0f));
                    float bottom = Math.min(bitmap.getHeight(), rectF.bottom + (padY / 2.0f));
                    RectF box = new RectF(left, top, right, bottom);
                    // For a rectF from (270, 300) to (470, 420), which is 200x120, padX 30 and
                    // padY 18 give a box from (255, 291) to (485, 429), 230x138. side is then 230
                    // and growY is 46, so eyeSquare runs from (255, 245) to (485, 475), a 230
                    // square.
                    float side = Math.max(box.width(), box.height());
                    float growX = (side - box.width()) / 2.0f;
                    float growY = (side - box.height()) / 2.0f;
                    RectF eyeSquare = new RectF(box.left - growX, box.top - growY, box.right + growX, box.bottom + growY);
                    // A square that reaches past an edge is moved back inside the frame.
                    eyeSquare.offset(Math.max(0.0f, -eyeSquare.left) - Math.max(0.0f, eyeSquare.right - bitmap.getWidth()),
                            Math.max(0.0f, -eyeSquare.top) - Math.max(0.0f, eyeSquare.bottom - bitmap.getHeight()));
                    // The int casts drop fractions, so a left of 255.5 becomes 255 and a width of
                    // 230.9 becomes 230.
                    Bitmap eyeCrop = Bitmap.createBitmap(bitmap, (int) eyeSquare.left, (int) eyeSquare.top, (int) eyeSquare.width(), (int) eyeSquare.height());
                    Bitmap eyeScaled = Bitmap.createScaledBitmap(eyeCrop, 320, 320, true);
                    // 320 × 320 pixels × 3 channels × 4 bytes per float is 1,228,800 bytes. The
                    // loops fill the buffer row by row with interleaved R, G, B floats.
                    ByteBuffer eyeInput = ByteBuffer.allocateDirect(eyeScaled.getWidth() * eyeScaled.getHeight() * 3 * 4);
                    eyeInput.order(ByteOrder.nativeOrder());
                    for (int y = 0; y < eyeScaled.getHeight(); y++) {
                        for (int x = 0; x < eyeScaled.getWidth(); x++) {
                            int pixel = eyeScaled.getPixel(x, y);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            // (v - 127) / 128 maps 0 to -0.9921875, 127 to 0 and 255 to 1.0.
                            eyeInput.putFloat((red - 127.0f) / 128.0f);
                            eyeInput.putFloat((green - 127.0f) / 128.0f);
                            eyeInput.putFloat((blue - 127.0f) / 128.0f);
                        }
                    }
                    // blurModel is called with 5, and its scores go through the same first-maximum
                    // search as the animal scores. depthClass values 0 to 4 each have their own
                    // guide message below.
                    List<Float> depthScores = activity.blurModel.classify(5, eyeInput);
                    float depthScore = Collections.max(depthScores);
                    int depthClass = 0;
                    while (true) {
                        if (depthClass >= depthScores.size()) {
                            depthClass = -1;
                            break;
                        } else if (depthScore - depthScores.get(depthClass) < 1.0E-5) {
                            break;
                        } else {
                            depthClass++;
                        }
                    }
                    // Only class 4 at or above depthThreshold passes. Class 4 with a lower score
                    // shows the auto_camera3_5 message, and -1 falls to the default case and shows
                    // nothing.
                    if (depthClass == 4 && depthScore >= activity.depthThreshold) {
                        this.activity.isDepthEnough = true;
                    } else {
                        // The value is copied into a final local because the lambda cannot capture
                        // depthClass, which the loop reassigns.
                        final int shownClass = depthClass;
                        this.activity.runOnUiThread(()-> {
                            this.activity.guideText.setVisibility(View.VISIBLE);
                            switch (shownClass) {
                                case 0:
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_1_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_1));
                                    break;
                                case 1:
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_2_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_2));
                                    break;
                                case 2:
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_3_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_3));
                                    break;
                                case 3:
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_4_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_4));
                                    break;
                                case 4:
                                    if (this.activity.isSamsung)
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_5_blue));
                                    else
                                        this.activity.showGuideMessage(this.activity.getResources().getString(R.string.auto_camera3_5));
                                    break;
                                default:
                                    break;
                            }
                        });
                    }
                }
            }
            // captureReady is true only when detected, isNearEnough and isDepthEnough are all
            // true.
            if (!this.activity.detected || !this.activity.isDepthEnough || !this.activity.isNearEnough) {
                this.activity.captureReady = false;
            } else {
                this.activity.captureReady = true;
            }
            // A rejected frame lets the next tick try again. An accepted frame sets frameAccepted,
            // which stops all further processing, and hands the bitmap to saveCapture on its own
            // handler.
            if (!this.activity.captureReady) {
                // canProcessFrame is reopened before returning, so the next tick can send a new
                // frame.
                this.activity.canProcessFrame = true;
                if (bitmap != null) {
                    bitmap.recycle();
                    return;
                }
                return;
            }
            // frameAccepted is set before the post, so processFrame refuses new frames from here
            // on. The bitmap is not recycled because saveCapture receives it.
            this.activity.frameAccepted = true;
            Runnable saveCaptureTask = () -> this.activity.saveCapture(bitmap);
            synchronized (this.activity) {
                if (this.activity.captureHandler != null) {
                    this.activity.captureHandler.post(saveCaptureTask);
                }
            }
        }
        // Reached after a paused frame and after an accepted one. In the accepted case,
        // frameAccepted still keeps processFrame from running.
        this.activity.canProcessFrame = true;
    }
}
