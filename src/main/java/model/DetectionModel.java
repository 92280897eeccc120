/*
 * Runs an object-detection TensorFlow Lite model, loaded by name from getFilesDir(), on one input
 * buffer. detect fills four output arrays, reads the count and turns each box into a Detection
 * sorted by score.
 */
package model;

import android.content.Context;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import detector.Detection;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A detection model from getFilesDir(): boxes, classes, scores and a count, as detection models
 * give them.
 */
public final class DetectionModel {
    /**
     * Sets the number of output rows; the model must not return more slots than this.
     */
    public static final int MAX_DETECTIONS = 10;
    public final Interpreter interpreter;

    public DetectionModel(Context context, String fileName, char[] key, char[] iv) {
        interpreter = new Interpreter(new File(context.getFilesDir(), fileName));
    }

    /**
     * The detections in buffer, best first; boxes are [top, left, bottom, right] in 0..1.
     */
    public List<Detection> detect(ByteBuffer buffer) {
        float[][][] boxes = new float[1][MAX_DETECTIONS][4];
        float[][] classes = new float[1][MAX_DETECTIONS];
        float[][] scores = new float[1][MAX_DETECTIONS];
        float[] count = new float[1];
        // The output indexes must follow the model's tensor order: boxes, classes, scores, count.
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, boxes);
        outputs.put(1, classes);
        outputs.put(2, scores);
        outputs.put(3, count);
        interpreter.runForMultipleInputsOutputs(new Object[]{buffer}, outputs);

        List<Detection> detections = new ArrayList<>();
        // The count comes back as a float and is capped: 12.0 reads 10 rows, 3.0 reads 3.
        for (int i = 0; i < Math.min((int) count[0], MAX_DETECTIONS); i++) {
            float[] box = boxes[0][i];
            // RectF takes left, top, right, bottom, so box[1], box[0], box[3], box[2] are used; a
            // class value of 2.0 becomes label "2".
            detections.add(new Detection(String.valueOf((int) classes[0][i]), scores[0][i],
                    new RectF(box[1], box[0], box[3], box[2])));
        }
        // Sorts by score, highest first.
        detections.sort((a, b) -> Float.compare(b.confidence, a.confidence));
        return detections;
    }
}
