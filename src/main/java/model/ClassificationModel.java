package model;

import android.content.Context;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A classification model from getFilesDir(): one score per class.
 */
public final class ClassificationModel {
    public final Interpreter interpreter;

    public ClassificationModel(Context context, String fileName, char[] key, char[] iv) {
        interpreter = new Interpreter(new File(context.getFilesDir(), fileName));
    }

    /**
     * The n scores the model gives for the image in buffer, in class order.
     */
    public List<Float> classify(int n, ByteBuffer buffer) {
        // One batch row of n scores; n must match the model's class count, or the interpreter
        // throws on the shape.
        float[][] output = new float[1][n];
        interpreter.run(buffer, output);
        // Copied out as boxed Floats in class order; the list does not change on later calls.
        List<Float> scores = new ArrayList<>();
        for (float score : output[0]) {
            scores.add(score);
        }
        return scores;
    }
}
