/*
 * Reads go straight to the "CyvizoHos" SharedPreferences through the activity field, and writes go
 * through PreferenceWriter, so both need BaseActivity.onCreate to have set that field. Boolean
 * lookups return false, and the access token returns "", when a key was never written. The
 * animation helpers work on views passed in: startRotationAnimations sets two triangles rotating
 * and a third blinking until cleared, and slideAndFadeIn stops the rotations a second later via
 * the shared handler. bitmapToByteBuffer turns a bitmap into a float buffer for the checks' model.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseActivity;
import app.dialog.DialogCallback;
import app.prefs.PreferenceWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Adds to BaseActivity the shared animation helpers and typed access to the "CyvizoHos"
 * preferences file.
 */
public abstract class AnimationActivity extends BaseActivity {

    public boolean isReady = false;
    public boolean isLoaded = false;
    public boolean isVisible = false;

    public int searchParentWidth = 0;
    public int searchParentHeight = 0;

    public int scaleBaseWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean animationsPaused = false;

    public final void startRotationAnimations(View triTop, View triLeft, View triRight) {

        // While animationsPaused is true, the call leaves all three views as they are.
        if (animationsPaused) return;

        // Cleared first, so a repeated call restarts each view from its start angle instead of
        // continuing the old run.
        triTop.clearAnimation();
        triLeft.clearAnimation();
        triRight.clearAnimation();

        // triTop turns from 0 to 120 degrees about its centre in 5 s, then back, forever.
        RotateAnimation rotate1 = new RotateAnimation(
                0, 120, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate1.setRepeatCount(Animation.INFINITE);
        rotate1.setRepeatMode(Animation.REVERSE);
        rotate1.setInterpolator(new LinearInterpolator());
        rotate1.setDuration(5000);
        triTop.startAnimation(rotate1);

        // triLeft runs the other way, from 270 down to 0 degrees and back, on the same 5 s cycle.
        RotateAnimation rotate2 = new RotateAnimation(
                270, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate2.setRepeatCount(Animation.INFINITE);
        rotate2.setRepeatMode(Animation.REVERSE);
        rotate2.setInterpolator(new LinearInterpolator());
        rotate2.setDuration(5000);
        triLeft.startAnimation(rotate2);

        // triRight fades in over 0.5 s and out again, endlessly; slideAndFadeIn clears only the
        // other two.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(500);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(Animation.INFINITE);
        triRight.setAnimation(alpha);

    }


    public final void setDeviceWidth(boolean isWide) {
        new PreferenceWriter(activity)
                .put("DeviceWidth", isWide);
    }

    /**
     * False until setDeviceWidth has stored a value.
     */
    public final boolean isDeviceWidth() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("DeviceWidth", false);
    }

    public final boolean isEyeLeftSelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("EyeLeftSelect", false);
    }

    public final boolean isEyeRightSelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("EyeRightSelect", false);
    }

    /**
     * The skin-area getters read numbered keys: ear is SkinSelect1, belly SkinSelect2, foot
     * SkinSelect3 and etc SkinSelect4.
     */
    public final boolean isEarSelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("SkinSelect1", false);
    }

    public final boolean isBellySelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("SkinSelect2", false);
    }

    public final boolean isFootSelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("SkinSelect3", false);
    }

    public final boolean isEtcSelected() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("SkinSelect4", false);
    }

    public final boolean isToothSelect1() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("ToothSelect1", false);
    }

    public final boolean isToothSelect2() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("ToothSelect2", false);
    }

    public final boolean isToothSelect3() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getBoolean("ToothSelect3", false);
    }

    public final String getAccessToken() {
        SharedPreferences prefs = activity.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
        return prefs.getString("access_token", "");
    }

    public final void setAccessToken(String accessToken) {
        new PreferenceWriter(activity)
                .put("access_token", accessToken);
    }

    public final void setAccessRefreshToken(@Nullable String refreshToken) {
        new PreferenceWriter(activity)
                .put("refresh_token", refreshToken);
    }

    public final void setTokenExpiry(long expiry) {
        new PreferenceWriter(activity)
                .putExpiry(expiry);
    }

    /**
     * Scales both axes from 1 to wholeHeight about the centre in 200 ms and keeps the end scale.
     * For example, 0.8 shrinks the layout to 80% while its bounds and touch area stay full size.
     */
    public static void scaleLayout(final RelativeLayout relativeLayout, float wholeHeight) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, wholeHeight, 1f, wholeHeight, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        relativeLayout.startAnimation(scaleAnimation);
    }

    public static void setHtmlText(TextView textView, String html_text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html_text, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(Html.fromHtml(html_text));
        }
    }

    /**
     * Closes the activity only when the callback gets 0; any other count leaves it open.
     */
    public final DialogCallback finishOnZero = reps -> {
        if(reps == 0) {
            finish();
        }
    };

    /**
     * Size of the default display in pixels, read fresh on each call.
     */
    public final Point getDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * The checks' 320 x 320 model input: RGB floats (v - 127) / 128, row by row, in native order.
     */
    public final ByteBuffer bitmapToByteBuffer(Bitmap bitmap) {
        // Three floats of four bytes per pixel: a 320 x 320 bitmap needs 320 * 320 * 12 =
        // 1,228,800 bytes. The size follows the bitmap, so other sizes give other lengths.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 3 * 4);
        buffer.order(ByteOrder.nativeOrder());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Each channel maps as (v - 127) / 128: 255 gives 1.0, 127 gives 0.0 and 0 gives
                // -0.9921875. Alpha is dropped.
                buffer.putFloat((Color.red(pixel) - 127) / 128.0f);
                buffer.putFloat((Color.green(pixel) - 127) / 128.0f);
                buffer.putFloat((Color.blue(pixel) - 127) / 128.0f);
            }
        }
        // Back to position 0, so the reader sees the floats just written; left at the end, it
        // would read nothing.
        buffer.rewind();
        return buffer;
    }

    public final void slideAndFadeIn(RelativeLayout panel, View img, View triTop, View triLeft) {
        AlphaAnimation anim = new AlphaAnimation(1, 1);
        anim.setDuration(500);
        img.setAnimation(anim);

        ObjectAnimator slideAnimatorX = ObjectAnimator.ofFloat(panel, "translationX", 0, 0);
        slideAnimatorX.setDuration(300);

        ObjectAnimator slideAnimatorY = ObjectAnimator.ofFloat(panel, "translationY", 0, 0);
        slideAnimatorY.setDuration(300);

        slideAnimatorY.start();
        slideAnimatorX.start();

        // One second later, the rotations started by startRotationAnimations stop on triTop and
        // triLeft. The handler posts to the thread that created it.
        handler.postDelayed(() -> {
            triTop.clearAnimation();
            triLeft.clearAnimation();
        }, 1000);
    }

}
