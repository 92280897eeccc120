/*
 * Common base for the app's activities: onCreate stores the instance in activity and replaces
 * screenWidth with the display's pixel width, and later helpers rely on both. The permission
 * helpers walk the permissions array in order, clearReplaceKey writes through PreferenceWriter,
 * and every click handler just calls finish(), which subclasses may override.
 */
package app.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvizo.pet.util.LibraryLottieView;

import app.prefs.PreferenceWriter;


public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs, so clearReplaceKey and the subclass helpers that pass it as a
     * Context must be called after that.
     */
    public BaseActivity activity = null;
    public final int limit = 10;
    public int screenWidth = 900;
    public final Handler handler = new Handler();
    public LibraryLottieView lottieView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // 스크린 정보
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    public final String[] permissions = {android.Manifest.permission.CAMERA};

    public boolean hasAllPermissions() {
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the index into permissions of the first one not granted, or -1 if none is missing.
     * With only CAMERA listed, the answer is 0 or -1.
     */
    public final int findFirstMissingPermission() {
        int i = 0;
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public final void clearReplaceKey() {
        new PreferenceWriter(activity)
                .put("replace_key", "");
    }

    public void onExitClick(View view) {
        finish();
    }

    public void onDoneClick(View view) {
        finish();
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onSkipClick(View view) {
        finish();
    }

    public void onOkClick(View view) {
        finish();
    }

    public void onCloseClick(View view) {
        finish();
    }
}
