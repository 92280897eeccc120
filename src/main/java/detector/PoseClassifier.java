package detector;

import android.content.Context;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * The joint pose model downloaded as EnJDE.tflite; KneeActivity runs its interpreter.
 */
public final class PoseClassifier {
    public final Interpreter interpreter;

    /**
     * Declares what a keyed model load throws; with no key here the file goes to the interpreter
     * as it is, and a missing file is an IOException.
     */
    public PoseClassifier(Context context, char[] key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        // Only the app's files directory is searched, so the model must be downloaded there before
        // this runs.
        File file = new File(context.getFilesDir(), "EnJDE.tflite");
        // Checked up front so a missing model surfaces as FileNotFoundException, an IOException,
        // before the interpreter sees the path.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        interpreter = new Interpreter(file);
    }
}
