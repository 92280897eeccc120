package session;

import android.content.Context;

import java.io.File;

public abstract class SessionCleaner {
    /**
     * Removes the pretest results and the videos a former knee session left.
     */
    public static void clear(Context context) {
        // Each delete returns false on a missing file rather than throwing, so there may be
        // nothing to clear.
        context.deleteFile("kneeData");
        new File(context.getFilesDir(), "knee_movie.mp4").delete();
        new File(context.getFilesDir(), "knee_movie2.mp4").delete();
    }
}
